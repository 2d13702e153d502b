/*
 * Release hook that the handlers' dispose methods call. Its body does nothing with the handler.
 */
package com.xiaomi.jr.app.flutter;

import com.xiaomi.jr.app.flutter.ChannelManager.ChannelHandler;

public final class ChannelHandlers {
    public static void releaseHandler(ChannelHandler handler) {
        // nothing to release
    }
}
