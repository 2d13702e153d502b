package com.xiaomi.jr.base.settings;

import android.content.Context;

import com.xiaomi.jr.common.utils.SharedPrefsUtils;

/**
 * The caring mode (larger text for older users), off by default.
 */
public class CaringModeSettings {
    /**
     * Kept in the shared "user_settings" preferences file, which DarkModeSettings also writes, so
     * keys must stay distinct.
     */
    private static final String KEY_CARING_MODE = "caring_mode";

    public static boolean isEnabled(Context context) {
        return SharedPrefsUtils.getBoolean(context, "user_settings", KEY_CARING_MODE, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        SharedPrefsUtils.putBoolean(context, "user_settings", KEY_CARING_MODE, enabled);
    }
}
