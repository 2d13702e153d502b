/*
 * Singleton handler that QualityChannel registers under "quality_log". It expects a list of
 * category, key and value strings, and sends a single tracking event only when all three are
 * non-empty. It always answers NOT_HANDLED, and dispose releases the instance through
 * ChannelHandlers.
 */
package com.xiaomi.jr.qualitylog;

import android.text.TextUtils;

import com.xiaomi.jr.StatisticsTracker;
import com.xiaomi.jr.app.flutter.ChannelManager.ChannelHandler;
import com.xiaomi.jr.app.flutter.ChannelManager.ChannelResult;

import java.util.ArrayList;
import com.xiaomi.jr.app.flutter.ChannelHandlers;

public final class QualityLogHandler implements ChannelHandler {
    public static final QualityLogHandler INSTANCE = new QualityLogHandler();

    private QualityLogHandler() {
    }

    @Override
    public final Object handle(Object arg, final ChannelResult result) {
        ArrayList<Object> data = (ArrayList<Object>) arg;

        // Lists shorter than three are ignored, and any elements after the third are never read.
        if (data != null && data.size() >= 3) {
            String category = (String) data.get(0);
            String key = (String) data.get(1);
            String value = (String) data.get(2);
            if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(key)
                    && !TextUtils.isEmpty(value)) {
                StatisticsTracker.trackEvent(category, key, value);
            }
        }
        // Returned whether or not an event was sent. The result callback is never used.
        return ChannelHandler.NOT_HANDLED;
    }

    @Override
    public void dispose() {
        ChannelHandlers.releaseHandler(this);
    }
}
