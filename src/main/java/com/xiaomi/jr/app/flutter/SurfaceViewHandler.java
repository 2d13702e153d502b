/*
 * Singleton handler that passes each call's arguments and ChannelResult to
 * UiStateBridge.handleUiStateAction. ChannelManager then treats the returned value as the reply,
 * an error, or NOT_HANDLED.
 */
package com.xiaomi.jr.app.flutter;

import com.xiaomi.jr.app.flutter.ChannelManager.ChannelHandler;
import com.xiaomi.jr.app.flutter.ChannelManager.ChannelResult;

public final class SurfaceViewHandler implements ChannelHandler {

    public static final SurfaceViewHandler INSTANCE = new SurfaceViewHandler();

    private SurfaceViewHandler() {
        // do nothing
    }

    @Override
    public final Object handle(Object o, ChannelResult channelResult) {
        return UiStateBridge.handleUiStateAction(o, channelResult);
    }

    @Override
    public void dispose() {
        ChannelHandlers.releaseHandler(this);
    }

}
