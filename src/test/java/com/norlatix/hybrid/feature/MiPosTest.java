package com.norlatix.hybrid.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.norlatix.push.PushFrontService;
import com.xiaomi.jr.hybrid.HybridContext;
import com.xiaomi.jr.hybrid.HybridRegistry;
import com.xiaomi.jr.hybrid.HybridResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The merchants' voice notice: a page switches it through the MiPos feature; the service keeps an ongoing notice. */
@RunWith(RobolectricTestRunner.class)
public class MiPosTest {

    @Test
    public void aPageSwitchesTheNoticeServiceOnAndOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HybridRegistry.register("MiPos", MiPos.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // setStatus and getStatus return their answer from invoke, so this page ignores the
        // callback and passes null ids.
        HybridContext page = new HybridContext(1, activity, null, null) {
            @Override
            public void callback(HybridResponse response, Object value) {
            }
        };

        // Status "0" turns the notice on: the service is started with OPERATION_START.
        JSONObject on = new JSONObject(page.getDispatcher().invoke("MiPos", "setStatus", "{\"status\":\"0\"}", null));
        assertEquals(0, on.getInt("code"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushFrontService.class.getName(), started.getComponent().getClassName());
        assertEquals(PushFrontService.OPERATION_START, started.getIntExtra(PushFrontService.OPERATION_KEY, -1));
        // getStatus answers the last status set, as a string in content.
        assertEquals("0", new JSONObject(page.getDispatcher().invoke("MiPos", "getStatus", null, null)).getString("content"));

        // Starting the service is only recorded. Building it from the recorded intent runs
        // onCreate and onStartCommand.
        ServiceController<PushFrontService> service = Robolectric.buildService(PushFrontService.class, started).create().startCommand(0, 1);
        assertTrue(PushFrontService.isRunning());
        Notification notice = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notice);
        // The foreground notice must be ongoing so the user cannot swipe it away.
        assertTrue((notice.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // "1" is off: the service is stopped.
        page.getDispatcher().invoke("MiPos", "setStatus", "{\"status\":\"1\"}", null);
        assertEquals(PushFrontService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The stop is only recorded. Destroying the controller runs onDestroy, after which
        // isRunning reports false.
        service.destroy();
        assertFalse(PushFrontService.isRunning());
    }
}
