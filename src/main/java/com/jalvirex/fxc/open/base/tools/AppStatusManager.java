/*
 * Holds one process-wide app status value (normal, force-killed or logged out) in a lazily created
 * singleton. Its first value comes from the system config key FXC.defaultSdkStatus, and
 * setAppStatus can change it later.
 */
package com.jalvirex.fxc.open.base.tools;

import com.android.jalvirex.framework.config.ConfigManager;

public class AppStatusManager {

    //是否被后台杀掉的状态
    public static final int STATUS_NORMAL = 0;//应用正常状态  默认状态
    public static final int STATUS_FORCE_KILLED = 1;//应用被回收状态
    public static final int STATUS_LOGOUT = 2;//退出登录状态
    public static AppStatusManager appStatusManager;
    public int appStatus = STATUS_NORMAL;//应用的状态

    private AppStatusManager() {
        String defaultSdkStatus = ConfigManager.getInstance().getSystemConfigValue("FXC.defaultSdkStatus");
        // Only "0", "1" and "2" are recognised; a missing or other value leaves the field at
        // STATUS_NORMAL.
        if ("0".equals(defaultSdkStatus)) {
            appStatus = STATUS_NORMAL;
        } else if ("1".equals(defaultSdkStatus)) {
            appStatus = STATUS_FORCE_KILLED;
        } else if ("2".equals(defaultSdkStatus)) {
            appStatus = STATUS_LOGOUT;
        }
    }

    public static AppStatusManager getInstance() {
        if (appStatusManager == null) {
            appStatusManager = new AppStatusManager();
        }
        return appStatusManager;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
