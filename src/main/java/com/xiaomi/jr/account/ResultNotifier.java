package com.xiaomi.jr.account;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.jr.common.utils.ResultCallback;
import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

/**
 * Starts an account page through AccountResultActivity (REQUEST_DELAYED_RESULT) and hands its
 * result, delivered by the activity after a short delay, to one pending listener.
 */
public class ResultNotifier {
    /** The intent of the page whose result is pending; its activity finishes when it stops. */
    public static Intent resultIntent;
    private static ResultCallback<Boolean> listener;

    public static void start(Context context, Intent intent, ResultCallback<Boolean> callback) {
        resultIntent = intent;
        listener = callback;
        AccountResultActivity.start(context, intent, AccountResultActivity.REQUEST_DELAYED_RESULT);
    }

    public static void deliverResult(boolean ok) {
        ResultCallback<Boolean> callback = listener;
        listener = null;
        resultIntent = null;
        if (callback != null) {
            callback.onResult(ok);
        }
    }

    public static class MessageLogger {
        static final void logBody(MessageLogger logger, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.d(message, options);
        }
    }
}
