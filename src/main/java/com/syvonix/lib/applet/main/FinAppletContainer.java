package com.syvonix.lib.applet.main;

import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;

/**
 * The applet that an applet screen runs: made by FinAppHomeActivity from the FinAppInfo and
 * FinAppConfig it was started with, it makes the process's AppletRuntime for them.
 */
public final class FinAppletContainer {

    private final FinAppHomeActivity activity;
    private final AppletRuntime runtime;

    public FinAppletContainer(FinAppHomeActivity activity, FinAppInfo appInfo, FinAppConfig finAppConfig) {
        this.activity = activity;
        this.runtime = new AppletRuntime(appInfo, finAppConfig);
    }

    public FinAppInfo getAppInfo() {
        return runtime.getAppInfo();
    }

    public FinAppConfig getFinAppConfig() {
        return runtime.getFinAppConfig();
    }

    /** The orientation the applet screen shows in (Configuration.ORIENTATION_*). */
    public int getScreenOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    public AppletRuntime getRuntime() {
        return runtime;
    }
}
