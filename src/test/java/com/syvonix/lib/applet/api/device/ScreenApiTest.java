package com.syvonix.lib.applet.api.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.view.WindowManager;

import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Screen brightness and keep-screen-on of the applet's window. */
@RunWith(RobolectricTestRunner.class)
public class ScreenApiTest {

    /**
     * Slot 0 holds the outcome of the latest callback ("ok", "fail" or "cancel") and slot 1 holds
     * its result. Each assertion therefore sees only the most recent call.
     */
    private final Object[] last = new Object[2];
    private final ICallback callback = new ICallback() {
        @Override public void onSuccess(JSONObject result) { last[0] = "ok"; last[1] = result; }
        @Override public void onFail(JSONObject result) { last[0] = "fail"; last[1] = result; }
        @Override public void onFail() { last[0] = "fail"; last[1] = null; }
        @Override public void onCancel() { last[0] = "cancel"; }
        @Override public void startActivityForResult(Intent intent, int requestCode) { }
    };
    private FinAppHomeActivity activity;
    private ScreenApi api;

    @Before
    public void openApplet() {
        ActivityController<FinAppHomeActivity> controller = Robolectric.buildActivity(FinAppHomeActivity.class);
        // The theme is set on the activity before create() runs, so it is already in place while
        // the screen builds its views.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        activity = controller.create().get();
        api = new ScreenApi(activity);
    }

    /**
     * This reads the value back through the API itself, which overwrites last. Assert on a set
     * call's outcome before calling this.
     */
    private double brightness() throws Exception {
        api.invoke("getScreenBrightness", new JSONObject(), callback);
        return ((JSONObject) last[1]).getDouble("value");
    }

    @Test
    public void brightnessIsClampedAndMinusOneFollowsTheSystem() throws Exception {
        // Out-of-range values are clamped, not refused. 1.7 becomes 1.0 on the window, and -0.3
        // below becomes 0.0.
        api.invoke("setScreenBrightness", new JSONObject().put("value", 1.7), callback);
        assertEquals("ok", last[0]);
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(1.0, brightness(), 1e-6);

        api.invoke("setScreenBrightness", new JSONObject().put("value", -0.3), callback);
        assertEquals(0.0, brightness(), 1e-6);

        // The system value is on the 0 to 255 scale, so 51 is reported as 51 / 255 = 0.2 once the
        // window follows the system.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        // -1 is stored on the window as is rather than clamped to 0. The reported brightness then
        // comes from the system setting.
        api.invoke("setScreenBrightness", new JSONObject().put("value", -1), callback);
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(0.2, brightness(), 1e-6);

        // A call with no value fails instead of falling back to a default.
        api.invoke("setScreenBrightness", new JSONObject(), callback);
        assertEquals("fail", last[0]);
    }

    @Test
    public void keepScreenOnSetsAndClearsTheWindowFlag() throws Exception {
        api.invoke("setKeepScreenOn", new JSONObject().put("keepScreenOn", true), callback);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        api.invoke("setKeepScreenOn", new JSONObject().put("keepScreenOn", false), callback);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals("ok", last[0]);
    }
}
