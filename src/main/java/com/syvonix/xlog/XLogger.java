package com.syvonix.xlog;

import android.util.Log;

/**
 * The engine's log of what passes between the native side and the applet's JavaScript, and of
 * the load state machine's transitions.
 */
public final class XLogger {

    private static final String TAG = "XLogger";

    private XLogger() {
    }

    /** type: the bridge method (invoke, publish, callback, ...); event is null for callbacks. */
    public static void logBridgeCall(String appId, String type, String event, String params) {
        // A null event leaves out the " event=" part.
        XLogManager.getInstance().log(Log.DEBUG, TAG, "[" + appId + "] bridge " + type + (event != null ? " event=" + event : "") + " params=" + params);
    }

    public static void logJavascript(String appId, String js) {
        // At VERBOSE, written to the file only while the level is VERBOSE, the default.
        XLogManager.getInstance().log(Log.VERBOSE, TAG, "[" + appId + "] js " + js);
    }

    public static void logTransition(Object owner, String tag, Object from, Object to) {
        // A null tag falls back to TAG; owner must not be null.
        XLogManager.getInstance().log(Log.INFO, tag != null ? tag : TAG, owner.getClass().getSimpleName() + " " + from + " -> " + to);
    }
}
