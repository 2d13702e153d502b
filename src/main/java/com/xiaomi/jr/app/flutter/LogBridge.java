/*
 * Receives log messages sent over the Flutter channel and writes them to the native debug log.
 * sendLog registers the handler for the "log" action. handleLogAction then unpacks each call's
 * arguments.
 */
package com.xiaomi.jr.app.flutter;

import android.text.TextUtils;

import com.xiaomi.jr.common.utils.MifiLog;

import java.util.ArrayList;

public class LogBridge {
    private static final String logAction = "log";

    public static void sendLog() {
        ChannelManager.registerHandler(logAction, SingletonChannelHandler.INSTANCE);
    }

    static Object handleLogAction(Object arguments, ChannelManager.ChannelResult reply) {
        // Expects a list shaped like [tag, message]; any element after index 1 is ignored, and a
        // non-String element throws ClassCastException.
        ArrayList list = (ArrayList) arguments;
        if (list != null && list.size() >= 2) {
            String tag = (String) list.get(0);
            String message = (String) list.get(1);
            if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message)) {
                MifiLog.d(tag, message);
            }
        }
        // Always answers NONE, so the sender never gets a value back, even when the message was
        // dropped.
        return ChannelManager.Result.NONE;
    }
}
