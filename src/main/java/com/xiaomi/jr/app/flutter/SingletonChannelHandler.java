/*
 * Singleton handler that passes each call's arguments and ChannelResult to
 * LogBridge.handleLogAction. ChannelManager then treats the returned value as the reply, an error,
 * or NOT_HANDLED.
 */
package com.xiaomi.jr.app.flutter;

import com.xiaomi.jr.app.flutter.ChannelManager.ChannelHandler;
import com.xiaomi.jr.app.flutter.ChannelManager.ChannelResult;

public final class SingletonChannelHandler implements ChannelHandler {

    public static final SingletonChannelHandler INSTANCE = new SingletonChannelHandler();

    private SingletonChannelHandler() {
        // do nothing
    }

    @Override
    public final Object handle(Object o, ChannelResult channelResult) {
        return LogBridge.handleLogAction(o, channelResult);
    }

    @Override
    public void dispose() {
        ChannelHandlers.releaseHandler(this);
    }
}
