package com.syvonix.lib.applet.client;

import android.util.Log;

/**
 * The engine's log: every line goes to logcat under "FinApp/" + tag while logging is enabled.
 */
public final class FinAppTrace {

    /**
     * On unless turned off. It is volatile, so a switch from any thread holds for every later
     * call.
     */
    private static volatile boolean logEnable = true;

    private FinAppTrace() {
    }

    public static boolean isLogEnable() {
        return logEnable;
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void d(String tag, String msg) {
        if (logEnable) {
            // A null message is logged as the text "null" rather than handed to Log as null.
            Log.d("FinApp/" + tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (logEnable) {
            Log.d("FinApp", String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (logEnable) {
            Log.w("FinApp/" + tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (logEnable) {
            Log.e("FinApp/" + tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (logEnable) {
            Log.e("FinApp", String.valueOf(msg));
        }
    }
}
