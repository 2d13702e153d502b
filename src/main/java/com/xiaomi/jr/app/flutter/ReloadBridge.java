/*
 * Sends a "reload" call with the given parameter map to the Flutter side, with no reply handler.
 */
package com.xiaomi.jr.app.flutter;

import java.util.Map;

public class ReloadBridge {
    private static final String reloadAction = "reload";

    public static void reload(final Map<String, Object> params){
        ChannelManager.invokeMethod(reloadAction, params, null);
    }
}
