package com.xiaomi.jr.base.settings;

import android.app.Activity;

/**
 * Whether a page runs in settings mode: started from the system Settings app.
 */
public class SettingsUtils {
    private static final String SETTINGS_PACKAGE = "com.android.settings";

    public static boolean isSettingsMode(Activity activity) {
        // The calling package is known only when the page was started for a result; otherwise this
        // is false.
        return activity != null && SETTINGS_PACKAGE.equals(activity.getCallingPackage());
    }
}
