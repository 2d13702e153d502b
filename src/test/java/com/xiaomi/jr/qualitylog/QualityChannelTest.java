package com.xiaomi.jr.qualitylog;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.xiaomi.jr.app.flutter.ChannelManager;
import com.xiaomi.jr.stats.MiStatSdk;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Flutter channels: a quality log sent by the Flutter side reaches analytics, and a method with
 * no handler is answered with an error.
 */
@RunWith(RobolectricTestRunner.class)
public class QualityChannelTest {

    private final Object[] reply = new Object[1];

    private void sendFromFlutter(String method, Object arguments) {
        BinaryMessenger.BinaryMessageHandler[] handler = new BinaryMessenger.BinaryMessageHandler[1];
        ChannelManager.attach(new BinaryMessenger() {
            @Override
            public void send(String channel, Object message, BinaryReply callback) {
            }

            @Override
            public void setMessageHandler(String channel, BinaryMessageHandler h) {
                handler[0] = h;
            }
        });
        handler[0].onMessage(new MethodCall(method, arguments), r -> reply[0] = r);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void qualityLogReachesAnalytics() {
        Application app = RuntimeEnvironment.getApplication();
        MiStatSdk.init(app, app.getPackageName(), "");
        QualityChannel.registerChannels();

        sendFromFlutter("quality_log", new ArrayList<Object>(Arrays.asList("flutter", "page_load", "slow")));

        List<Object[]> events = MiStatSdk.getOneTrack().getEvents();
        Object[] last = events.get(events.size() - 1);
        assertEquals("page_load", last[0]);
        assertEquals("flutter", ((Map<String, Object>) last[1]).get(MiStatSdk.EVENT_GROUP));
        assertEquals("slow", ((Map<String, Object>) last[1]).get("value"));
    }

    @Test
    public void unknownMethodIsAnsweredNoHandler() {
        sendFromFlutter("no_such_method", null);

        assertEquals("no handler", ((MethodChannel.Reply) reply[0]).errorCode);
    }
}
