/*
 * Singleton handler for the exitApp call. It asks MiFiAppController to exit and returns null,
 * which ChannelManager sends back as a success with no value.
 */
package com.xiaomi.jr.app.flutter;

import com.xiaomi.jr.app.flutter.ChannelManager.ChannelHandler;
import com.xiaomi.jr.app.flutter.ChannelManager.ChannelResult;
import com.xiaomi.jr.scaffold.app.MiFiAppController;

public final class ExitAppHandler implements ChannelHandler {

    public static final ExitAppHandler INSTANCE = new ExitAppHandler();

    private ExitAppHandler() {
        // do nothing
    }

    @Override
    public final Object handle(Object o, ChannelResult channelResult) {
        MiFiAppController.get().exit();
        return null;
    }

    @Override
    public void dispose() {
        ChannelHandlers.releaseHandler(this);
    }
}
