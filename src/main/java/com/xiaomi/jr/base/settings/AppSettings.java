package com.xiaomi.jr.base.settings;

import android.content.Context;

/**
 * The app's display settings, read again by refresh when the configuration changes.
 */
public class AppSettings {
    public static final int THEME_MODE_LIGHT = 1;
    public static final int THEME_MODE_DARK = 2;

    /**
     * Only refresh writes this; it stays false until refresh first runs and goes stale until
     * refresh is called again.
     */
    private static boolean sNightMode;

    public static void refresh(Context context) {
        sNightMode = DarkModeUtils.isDarkMode(context);
    }

    public static boolean isNightMode() {
        return sNightMode;
    }

    /**
     * Reads the live configuration on every call, unlike the cached isNightMode.
     */
    public static boolean isDarkModeEnabled(Context context) {
        return DarkModeUtils.isDarkMode(context);
    }

    public static int getThemeMode(Context context) {
        return isDarkModeEnabled(context) ? THEME_MODE_DARK : THEME_MODE_LIGHT;
    }

    /**
     * The navigation bar takes the dark style together with the dark theme.
     */
    public static boolean getInvertNavigationBarStyle(Context context) {
        return isDarkModeEnabled(context);
    }
}
