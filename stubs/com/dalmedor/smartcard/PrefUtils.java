// Stand-in for the transit-card reader library's preference helper. Not the vendor's code.
package com.dalmedor.smartcard;

import android.content.Context;

public class PrefUtils {
    private static final String PREFS = "smartcard_prefs";

    public static int getInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }
}
