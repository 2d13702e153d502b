package com.xiaomi.passport.ui.onetrack;

import android.util.Log;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class Analytics {
    public static void clickEvent(String event) {
        Log.d("PassportAnalytics", "click " + event);
    }
}
