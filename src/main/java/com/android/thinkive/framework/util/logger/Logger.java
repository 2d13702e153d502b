package com.android.thinkive.framework.util.logger;

import com.android.jalvirex.framework.util.Log;

/**
 * 带标签的日志，转到框架日志
 */
public class Logger {
    public static void d(String tag, Object msg) {
        // Uses string concatenation, so a null msg prints "null" and other objects print through
        // toString.
        Log.d(tag + ":" + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag + ":" + msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag + ":" + msg, t);
    }
}
