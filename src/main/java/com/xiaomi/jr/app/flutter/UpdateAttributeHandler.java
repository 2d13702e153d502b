/*
 * Handles update_attribute calls by logging a key and value sent from Dart. It stores nothing and
 * always replies with a null success.
 */
package com.xiaomi.jr.app.flutter;

import android.text.TextUtils;

import com.xiaomi.jr.app.flutter.ChannelManager.ChannelHandler;
import com.xiaomi.jr.app.flutter.ChannelManager.ChannelResult;
import com.xiaomi.jr.common.utils.MifiLog;

import java.util.ArrayList;

public final class UpdateAttributeHandler implements ChannelHandler {

    public static final UpdateAttributeHandler INSTANCE = new UpdateAttributeHandler();

    private UpdateAttributeHandler() {
        // do nothing
    }

    @Override
    public final Object handle(Object o, ChannelResult channelResult) {
        final ArrayList args = (ArrayList)o;
        // A null or short list, or an empty or null key or value, is ignored silently rather than
        // answered with an error.
        if (args == null || args.size() < 2) {
            return null;
        }

        final String key = (String)args.get(0);
        final String value = (String)args.get(1);
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return null;
        }
        MifiLog.log(key, value);

        return null;
    }

    @Override
    public void dispose() {
        ChannelHandlers.releaseHandler(this);
    }

}
