package com.syvonix.lib.applet.model;

/** What of an applet was unzipped for running: version, type and the package's md5. */
public class FinAppUnzippedInfo {

    private final String appVersion;
    private final String appType;
    private final String appMd5;

    public FinAppUnzippedInfo(String appVersion, String appType, String appMd5) {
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
