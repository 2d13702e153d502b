package com.alipay.security.mobile.module.logging;

import android.util.Log;

/**
 * Stand-in for the Alipay security module's error reporter (not in the served
 * com.alipay.sdk:alipaysdk-android aar): the error goes to logcat.
 */
final class ErrorReporter {
    private ErrorReporter() {
    }

    static void report(Throwable throwable) {
        Log.w("ApSecurity", "log clean failed", throwable);
    }
}
