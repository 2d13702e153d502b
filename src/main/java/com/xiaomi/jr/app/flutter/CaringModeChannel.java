/*
 * Pushes the caring-mode flag to Dart as a boolean and expects no reply.
 */
package com.xiaomi.jr.app.flutter;

public class CaringModeChannel {
    private static final String CARING_MODE_METHOD = "setCaringMode";

    public static void sendCaringMode(boolean enable) {
        ChannelManager.invokeMethod(CARING_MODE_METHOD, enable, null);
    }
}
