package com.xiaomi.jr.base.settings;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Whether the app shows its dark theme: the system is in night mode and the app follows it.
 */
public class DarkModeUtils {

    public static boolean isDarkMode(Context context) {
        // Masking keeps only the night bits of uiMode; an undefined night mode counts as light, as
        // does turning follow-system off.
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES && DarkModeSettings.isFollowSystem(context);
    }

    /**
     * The state of the last AppSettings.refresh.
     */
    public static boolean isDarkMode() {
        return AppSettings.isNightMode();
    }
}
