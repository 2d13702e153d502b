/*
 * Singleton handler that QualityChannel registers under "quality_alert". It turns a message list
 * of category, key and an optional list of string parameters into one tracking event. It always
 * answers NOT_HANDLED and never uses result, and dispose hands the instance to ChannelHandlers for
 * release.
 */
package com.xiaomi.jr.qualitylog;

import android.text.TextUtils;

import com.xiaomi.jr.StatisticsTracker;
import com.xiaomi.jr.app.flutter.ChannelManager.ChannelHandler;
import com.xiaomi.jr.app.flutter.ChannelManager.ChannelResult;

import java.util.ArrayList;
import java.util.List;
import com.xiaomi.jr.app.flutter.ChannelHandlers;

public final class QualityAlertHandler implements ChannelHandler {
    public static final QualityAlertHandler INSTANCE = new QualityAlertHandler();

    private QualityAlertHandler() {
    }

    @Override
    public final Object handle(Object arg, final ChannelResult result) {
        // arg must be an ArrayList or null, with strings in its first two slots. Anything else
        // throws ClassCastException.
        ArrayList<Object> data = (ArrayList<Object>) arg;

        if (data != null && data.size() >= 2) {
            String category = (String) data.get(0);
            String key = (String) data.get(1);
            String[] params = null;
            // For ["pay", "timeout", ["a", "b"]], params becomes {"a", "b"}. With only two
            // elements, params stays null.
            if (data.size() > 2) {
                List<String> extras = (List<String>) data.get(2);
                params = extras.toArray(new String[0]);
            }

            // Messages with an empty category or key are dropped without notice.
            if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(key)) {
                StatisticsTracker.trackEvent(category, key, params);
            }
        }
        return ChannelHandler.NOT_HANDLED;
    }

    @Override
    public void dispose() {
        ChannelHandlers.releaseHandler(this);
    }
}
