/*
 * Handles single feature calls from Dart. The list holds a feature, an action, optional data and
 * an optional callback id; these are unpacked and passed to the shared HybridActionDispatcher,
 * whose return value becomes the reply.
 */
package com.xiaomi.jr.app.flutter;

import com.xiaomi.jr.app.flutter.ChannelManager.ChannelHandler;
import com.xiaomi.jr.app.flutter.ChannelManager.ChannelResult;
import com.xiaomi.jr.app.flutter.ChannelManager.ErrorResult;
import com.xiaomi.jr.hybrid.HybridActionDispatcher;

import java.util.ArrayList;

public final class InvokeFeatureHandler implements ChannelHandler {

    private final HybridActionDispatcher hybridBridge;

    public InvokeFeatureHandler(HybridActionDispatcher hybridBridge) {
        this.hybridBridge = hybridBridge;
    }

    @Override
    public final Object handle(Object o, ChannelResult channelResult) {
        final ArrayList args = (ArrayList) o;
        // Feature and action are required. A null list or one shorter than two elements gets error
        // -1 without touching the dispatcher.
        if (args == null || args.size() < 2) {
            return new ErrorResult("-1", "Won't reach here: illegal argument size");
        }
        final String feature = (String) args.get(0);
        final String action = (String) args.get(1);
        String data = null;
        String callback = null;
        // Missing trailing elements stay null. For example, a three-element list yields data and a
        // null callback id.
        if (args.size() >= 3) {
            data = (String) args.get(2);
        }
        if (args.size() >= 4) {
            callback = (String) args.get(3);
        }
        return hybridBridge.invoke(feature, action, data, callback);
    }

    @Override
    public void dispose() {
        ChannelHandlers.releaseHandler(this);
    }

}
