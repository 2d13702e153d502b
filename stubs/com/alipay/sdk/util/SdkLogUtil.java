package com.alipay.sdk.util;

import android.util.Log;

import com.alipay.sdk.interior.Log.ISdkLogCallback;

/**
 * Stand-in for the Alipay SDK's log helper (an internal class the served
 * com.alipay.sdk:alipaysdk-android aar lacks): lines go to logcat and to the callback set by
 * com.alipay.sdk.interior.Log.setLogCallback.
 */
public final class SdkLogUtil {
    private static final String TAG = "AlipaySdk";
    private static volatile ISdkLogCallback callback;

    private SdkLogUtil() {
    }

    public static void setCallback(ISdkLogCallback logCallback) {
        callback = logCallback;
    }

    public static void log(String message) {
        Log.d(TAG, message);
        ISdkLogCallback current = callback;
        if (current != null) {
            current.onLog(message);
        }
    }

    public static void printException(Throwable throwable) {
        log(Log.getStackTraceString(throwable));
    }
}
