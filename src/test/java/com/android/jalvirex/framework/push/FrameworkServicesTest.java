package com.android.jalvirex.framework.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.jalvirex.framework.network.check.TkNetworkCheckActivity;
import com.android.jalvirex.framework.network.check.TkNetworkCheckUtil;
import com.android.jalvirex.framework.push.utils.SubscribePrice;
import com.android.thinkive.framework.JalvirexInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The framework's quote push service and its network check screen. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkServicesTest {

    @Test
    public void quotePushServiceConnectsToTheConfiguredQuoteServer() throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        try (ServerSocket quotes = new ServerSocket(0)) {
            quotes.setSoTimeout(30000);
            PricePushService.ip = "127.0.0.1";
            PricePushService.port = quotes.getLocalPort();
            ServiceController<PricePushService> service = Robolectric.buildService(PricePushService.class).create();
            try (Socket client = quotes.accept()) {
                assertTrue(client.isConnected());
            } finally {
                service.destroy();
                PricePushService.ip = null;
            }
        }
    }

    @Test
    public void quoteSubscriptionSendsEachCodeInItsOwnSlot() {
        new PushRequestService().sendSubQQQHRequest(new ArrayList<>(Arrays.asList("600000", "000001")), null);
        byte[] body = SubscribePrice.LAST_PACKAGE.getBody().array();
        List<String> codes = SubscribePrice.mList;
        assertEquals(8 + 32 * 2, body.length);
        for (int i = 0; i < codes.size(); i++) {
            assertEquals(codes.get(i), new String(body, 8 + 32 * i, 6, StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void networkCheckScreenShowsTheDeviceHeader() {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        TkNetworkCheckUtil.startNetworkTestActivity(RuntimeEnvironment.getApplication());
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TkNetworkCheckActivity.class.getName(), check.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(TkNetworkCheckActivity.class, check).setup().get();
        String shown = com.xiaomi.jr.start.AppStart.describe(screen);
        assertTrue(shown, shown.contains("应用名称:   " + screen.getString(screen.getApplicationInfo().labelRes)));
    }
}
