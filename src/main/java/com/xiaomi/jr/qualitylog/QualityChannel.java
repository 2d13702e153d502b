/*
 * Binds the two quality channel names to their singleton handlers. registerChannels must run
 * before messages on those channels can reach either handler.
 */
package com.xiaomi.jr.qualitylog;

import com.xiaomi.jr.app.flutter.ChannelManager;

public class QualityChannel {

    private static final String QUALITY_LOG_CHANNEL = "quality_log";
    private static final String QUALITY_ALERT_CHANNEL = "quality_alert";

    public static void registerChannels() {
        ChannelManager.registerHandler(QUALITY_LOG_CHANNEL, QualityLogHandler.INSTANCE);
        ChannelManager.registerHandler(QUALITY_ALERT_CHANNEL, QualityAlertHandler.INSTANCE);
    }
}
