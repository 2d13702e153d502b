/*
 * Registers the exitApp handler and pushes UiHide and cleanUp calls to Dart with no arguments and
 * no reply callback. ChannelManager silently drops both sends while no channel is attached.
 */
package com.xiaomi.jr.app.flutter;

public class AppLifecycleChannel {

    private static final String EXIT_APP_METHOD = "exitApp";
    private static final String UI_HIDE_METHOD = "UiHide";
    private static final String CLEAN_UP_METHOD = "cleanUp";

    static void registerExitApp() {
        ChannelManager.registerHandler(EXIT_APP_METHOD, ExitAppHandler.INSTANCE);
    }

    public static void sendUiHide() {
        ChannelManager.invokeMethod(UI_HIDE_METHOD, null, null);
    }

    public static void sendCleanUp() {
        ChannelManager.invokeMethod(CLEAN_UP_METHOD, null, null);
    }
}
