package com.android.jalvirex.framework.util;

/**
 * 框架日志输出，isDebug 为 false 时不输出调试日志
 */
public class Log {
    private static final String TAG = "jalvirex";
    /** 是否输出调试日志 */
    public static boolean isDebug = false;
    /** 是否输出插件消息日志 */
    public static boolean isTkMessageLog = false;

    public static void d(String msg) {
        // String.valueOf prints a null message as "null" instead of failing.
        if (isDebug) android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String msg, Throwable t) {
        if (isDebug) android.util.Log.d(TAG, String.valueOf(msg), t);
    }

    public static void i(String msg) {
        if (isDebug) android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        // Warnings and errors are always printed, whatever isDebug is.
        android.util.Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        android.util.Log.e(TAG, String.valueOf(msg), t);
    }
}
