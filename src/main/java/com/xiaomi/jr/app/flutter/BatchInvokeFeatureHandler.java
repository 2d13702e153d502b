/*
 * Handles batch feature calls from Dart. The first list element, a batch string, goes to the
 * shared HybridActionDispatcher, and whatever invokeBatch returns becomes the channel reply.
 */
package com.xiaomi.jr.app.flutter;

import com.xiaomi.jr.app.flutter.ChannelManager.ChannelHandler;
import com.xiaomi.jr.app.flutter.ChannelManager.ChannelResult;
import com.xiaomi.jr.app.flutter.ChannelManager.ErrorResult;
import com.xiaomi.jr.hybrid.HybridActionDispatcher;

import java.util.ArrayList;

public final class BatchInvokeFeatureHandler implements ChannelHandler {

    private final HybridActionDispatcher hybridBridge;

    public BatchInvokeFeatureHandler(HybridActionDispatcher hybridBridge) {
        this.hybridBridge = hybridBridge;
    }

    @Override
    public final Object handle(Object o, ChannelResult channelResult) {
        final ArrayList args = (ArrayList) o;
        // A null or empty argument list gets error code -1 without reaching the dispatcher.
        // Elements after the first are ignored.
        if (args == null || args.size() < 1) {
            return new ErrorResult("-1", "Batch Won't reach here: illegal argument size");
        }
        final String batch = (String) args.get(0);
        return hybridBridge.invokeBatch(batch);
    }

    @Override
    public void dispose() {
        ChannelHandlers.releaseHandler(this);
    }

}
