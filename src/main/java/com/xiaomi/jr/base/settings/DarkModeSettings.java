package com.xiaomi.jr.base.settings;

import android.content.Context;

import com.xiaomi.jr.common.utils.SharedPrefsUtils;

/**
 * Whether the app's dark mode follows the system's night mode (the default) or stays light.
 */
public class DarkModeSettings {
    private static final String KEY_FOLLOW_SYSTEM = "dark_mode_follow_system";

    public static boolean isFollowSystem(Context context) {
        return SharedPrefsUtils.getBoolean(context, "user_settings", KEY_FOLLOW_SYSTEM, true);
    }

    public static void setFollowSystem(Context context, boolean follow) {
        SharedPrefsUtils.putBoolean(context, "user_settings", KEY_FOLLOW_SYSTEM, follow);
        // Refresh so the cached AppSettings.isNightMode reflects the new choice at once, without
        // waiting for a configuration change.
        AppSettings.refresh(context);
    }
}
