package com.syvonix.lib.applet.model;

/** What of an applet was unzipped for running: its id, version, type and the package's md5. */
public class FinAppUnzippedInfo {

    private final String appId;
    private final String appVersion;
    private final String appType;
    private final String appMd5;

    /**
     * Arguments come as id, type, version, md5, unlike the field order. Swapping type and version
     * still compiles.
     */
    public FinAppUnzippedInfo(String appId, String appType, String appVersion, String appMd5) {
        this.appId = appId;
        this.appVersion = appVersion;
        this.appType = appType;
        this.appMd5 = appMd5;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppType() {
        return appType;
    }

    public String getAppMd5() {
        return appMd5;
    }
}
