/*
 * Pushes the theme mode integer to Dart with no reply callback.
 */
package com.xiaomi.jr.app.flutter;

public class ThemeModeChannel {
    private static final String THEME_MODE_METHOD = "setThemeMode";

    public static void sendThemeMode(int mode) {
        ChannelManager.invokeMethod(THEME_MODE_METHOD, mode, null);
    }
}
