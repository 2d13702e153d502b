package com.syvonix.lib.applet.rest.model;

import java.util.List;

/** The versions this device gets of the applets it asked for, and the framework they need. */
public class GrayAppletVersionBatchResp {

    /**
     * The getter hands out this list itself, not a copy. Each FinStoreApp becomes a stored applet
     * through toFinApplet.
     */
    private final List<FinStoreApp> appList;
    private final FrameworkInfo frameworkInfo;

    public GrayAppletVersionBatchResp(List<FinStoreApp> appList, FrameworkInfo frameworkInfo) {
        this.appList = appList;
        this.frameworkInfo = frameworkInfo;
    }

    public List<FinStoreApp> getAppList() {
        return appList;
    }

    public FrameworkInfo getFrameworkInfo() {
        return frameworkInfo;
    }
}
