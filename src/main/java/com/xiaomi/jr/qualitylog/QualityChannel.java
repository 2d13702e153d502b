package com.xiaomi.jr.qualitylog;

import com.xiaomi.jr.app.flutter.ChannelManager2;

public class QualityChannel {

    private static final String QUALITY_LOG_CHANNEL = "quality_log";
    private static final String QUALITY_ALERT_CHANNEL = "quality_alert";

    /**
     * Names must match those used on the calling side, and each name maps to one shared handler.
     */
    public static void registerChannels() {
        ChannelManager2.registerHandler(QUALITY_LOG_CHANNEL, QualityLogHandler.INSTANCE);
        ChannelManager2.registerHandler(QUALITY_ALERT_CHANNEL, QualityAlertHandler.INSTANCE);
    }
}
