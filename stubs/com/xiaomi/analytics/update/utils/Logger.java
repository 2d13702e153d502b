// Stand-in for the MIUI analytics SDK's Logger.
package com.xiaomi.analytics.update.utils;

import android.util.Log;

public class Logger {
    public static String getTag(String tag) {
        return "Analytics-" + tag;
    }

    public static void d(String tag, String message) {
        Log.d(getTag(tag), message);
    }

    public static void e(String tag, String message, Throwable t) {
        Log.e(getTag(tag), message, t);
    }
}
