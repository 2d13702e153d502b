/*
 * Keeps the personalization switch in the "user_settings" prefs, with true as the default. An
 * in-memory copy means only the first read goes to prefs.
 */
package com.xiaomi.jr.scaffold;

import android.content.Context;

import com.xiaomi.jr.common.utils.SharedPrefsUtils;

public class PersonalizedSettings {

    private static final String PERSONALIZED_KEY = "personalized";

    /**
     * Null until the first read or write; setPersonalized updates it together with prefs so the
     * two stay in step.
     */
    private static Boolean cachedPersonalized;

    public static void setPersonalized(Context context, boolean personalized) {
        SharedPrefsUtils.putBoolean(context, "user_settings", PERSONALIZED_KEY, personalized);
        cachedPersonalized = personalized;
    }

    public static boolean isPersonalized(Context context) {
        if (cachedPersonalized == null) {
            cachedPersonalized = SharedPrefsUtils.getBoolean(context, "user_settings",
                    PERSONALIZED_KEY, true);
        }
        return cachedPersonalized;
    }
}
