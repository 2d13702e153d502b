/*
 * Forwards each call to android.util.Log and returns its result. Throwables reach the log only
 * when SdkEnvironment.isDebug() reports debug; otherwise the message is logged alone, and calls
 * with no message log nothing.
 */
package com.norlatix.sdk.common.utils;

import android.util.Log;

import com.norlatix.sdk.common.data.SdkEnvironment;

public final class CommonLog {

    /**
     * Private constructor, because the class holds only static methods.
     */
    private CommonLog() {
    }

    /**
     * Overloads without a Throwable log the same way in every mode.
     */
    public static int d(String tag, String msg) {
        return Log.d(tag, msg);
    }

    /**
     * Outside debug the throwable is dropped but the message is still logged at the same level.
     */
    public static int d(String tag, String msg, Throwable tr) {
        return SdkEnvironment.isDebug() ? Log.d(tag, msg, tr) : Log.d(tag, msg);
    }

    public static int e(String tag, String msg) {
        return Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return SdkEnvironment.isDebug() ? Log.e(tag, msg, tr) : Log.e(tag, msg);
    }

    public static int i(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int i(String tag, String msg, Throwable tr) {
        return SdkEnvironment.isDebug() ? Log.i(tag, msg, tr) : Log.i(tag, msg);
    }

    public static boolean isLoggable(String tag, int level) {
        return Log.isLoggable(tag, level);
    }

    public static int v(String tag, String msg) {
        return Log.v(tag, msg);
    }

    public static int v(String tag, String msg, Throwable tr) {
        return SdkEnvironment.isDebug() ? Log.v(tag, msg, tr) : Log.v(tag, msg);
    }

    public static int w(String tag, String msg) {
        return Log.w(tag, msg);
    }

    public static int w(String tag, String msg, Throwable tr) {
        return SdkEnvironment.isDebug() ? Log.w(tag, msg, tr) : Log.w(tag, msg);
    }

    /**
     * With no message to fall back on, non-debug mode logs nothing and returns 0.
     */
    public static int w(String tag, Throwable tr) {
        return SdkEnvironment.isDebug() ? Log.w(tag, tr) : 0;
    }

    public static int wtf(String tag, String msg) {
        return Log.wtf(tag, msg);
    }

    public static int wtf(String tag, String msg, Throwable tr) {
        return SdkEnvironment.isDebug() ? Log.wtf(tag, msg, tr) : Log.wtf(tag, msg);
    }

    /**
     * As with w(tag, tr), nothing is logged outside debug and 0 is returned.
     */
    public static int wtf(String tag, Throwable tr) {
        return SdkEnvironment.isDebug() ? Log.wtf(tag, tr) : 0;
    }
}
