package com.syvonix.lib.applet.api.navigation;

import com.syvonix.lib.applet.modules.common.CommonKt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinStoreConfig;
import com.syvonix.lib.applet.db.entity.ReportEvent;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppBaseActivity;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.modules.report.EventRecorder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** reportApmMonitor: an event needs a type and a name, and is recorded, as the recorder's other events are, only from an applet screen. */
@RunWith(RobolectricTestRunner.class)
public class ReportApmModuleTest {

    /**
     * Only the outcome is kept; the JSON handed with it is dropped.
     */
    private String last;
    private final ICallback callback = new ICallback() {
        @Override public void onSuccess(JSONObject result) { last = "ok"; }
        @Override public void onFail(JSONObject result) { last = "fail"; }
        @Override public void onFail() { last = "fail"; }
        @Override public void onCancel() { last = "cancel"; }
        @Override public void startActivityForResult(Intent intent, int requestCode) { }
    };

    @Test
    public void eventNeedsTypeNameAndAnAppletScreen() throws Exception {
        // outside an applet screen there is nothing to report for
        android.app.Activity plain = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // A plain Activity is no applet screen, so even a complete event fails.
        new ReportApmModule(plain).invoke("reportApmMonitor",
                new JSONObject().put("eventType", "perf").put("eventName", "load"), callback);
        assertEquals("fail", last);
        last = null;

        FinAppInfo info = new FinAppInfo();
        info.setAppId("apmApp");
        info.setSequence(3);
        info.setFinStoreConfig(new FinStoreConfig("key", "secret", "https://store.test", "https://store.test", "/api/v1/mop/", "", "MD5", false));
        // The screen reads its app info as Gson JSON from this extra.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FinAppHomeActivity.class)
                .putExtra(FinAppBaseActivity.EXTRA_FIN_APP_INFO, CommonKt.getGSon().toJson(info));
        ActivityController<FinAppHomeActivity> controller = Robolectric.buildActivity(FinAppHomeActivity.class, start);
        // The AppCompat theme is set on the uncreated activity so it is in place when create()
        // runs.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        // Only create() is run; the module is given the screen in that state.
        ReportApmModule module = new ReportApmModule(controller.create().get());

        // With no eventType the call fails.
        module.invoke("reportApmMonitor", new JSONObject().put("eventName", "load"), callback);
        assertEquals("fail", last);
        last = null;
        // A name made only of a space counts as missing.
        module.invoke("reportApmMonitor", new JSONObject().put("eventType", "perf").put("eventName", " "), callback);
        assertEquals("fail", last);
        last = null;
        List<ReportEvent> recorded = new ArrayList<>();
        // The callback on the shared recorder accepts only "perf" events. It reports success both
        // from handleEvent and from saveEvent, where it keeps the event.
        CommonKt.getEventRecorder().addCallback(new EventRecorder.Callback() {
            @Override public boolean acceptsEvent(ReportEvent event) { return "perf".equals(event.getEventType()); }
            @Override public void handleEvent(ReportEvent event, Function1<? super Boolean, Unit> onResult) { onResult.invoke(true); }
            @Override public void onEvent(ReportEvent event) { }
            @Override public void saveEvent(ReportEvent event, Function1<? super Boolean, Unit> onResult) {
                recorded.add(event);
                onResult.invoke(true);
            }
        });
        module.invoke("reportApmMonitor", new JSONObject().put("eventType", "perf").put("eventName", "load")
                .put("payload", new JSONObject().put("ms", 12)), callback);
        assertEquals("ok", last);
        assertEquals(1, recorded.size());
        // The payload is a string that includes the eventName among its fields.
        assertTrue(recorded.get(0).getPayload(), recorded.get(0).getPayload().contains("\"eventName\":\"load\""));
    }
}
