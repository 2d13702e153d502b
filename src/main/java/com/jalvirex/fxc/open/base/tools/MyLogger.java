package com.jalvirex.fxc.open.base.tools;

import android.util.Log;

/**
 * Logcat logging of the account-opening screens; one-argument forms log under the "fxc" tag.
 */
public final class MyLogger {

    private static final String TAG = "fxc";

    private MyLogger() {
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
