package com.syvonix.lib.applet.api.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Vibrator;

import com.syvonix.lib.applet.interfaces.ICallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Device APIs a mini-program calls: network type, phone call, accessibility and vibrate. */
@RunWith(RobolectricTestRunner.class)
public class DeviceApisTest {

    private final Object[] last = new Object[2];

    private final ICallback callback = new ICallback() {
        @Override public void onSuccess(JSONObject result) { last[0] = "ok"; last[1] = result; }
        @Override public void onFail(JSONObject result) { last[0] = "fail"; last[1] = result; }
        @Override public void onFail() { last[0] = "fail"; last[1] = null; }
        @Override public void onCancel() { last[0] = "cancel"; }
        @Override public void startActivityForResult(Intent intent, int requestCode) { }
    };

    @Test
    public void networkTypeFollowsTheActiveNetwork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        new NetworkTypeApi(context).invoke("getNetworkType", new JSONObject(), callback);
        assertEquals("wifi", ((JSONObject) last[1]).getString("networkType"));

        shadowOf(cm).setDefaultNetworkActive(false);
        shadowOf(cm).setActiveNetworkInfo(null);
        new NetworkTypeApi(context).invoke("getNetworkType", new JSONObject(), callback);
        assertEquals("none", ((JSONObject) last[1]).getString("networkType"));
    }

    @Test
    public void phoneCallOpensTheDialerOnlyWithANumber() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MakePhoneCallApi api = new MakePhoneCallApi(activity);
        api.invoke("makePhoneCall", new JSONObject(), callback);
        assertEquals("fail", last[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());

        api.invoke("makePhoneCall", new JSONObject().put("phoneNumber", "10086"), callback);
        assertEquals("ok", last[0]);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void accessibilityIsClosedWithoutTouchExploration() throws Exception {
        new AccessibilityModule(RuntimeEnvironment.getApplication())
                .invoke("checkIsOpenAccessibility", new JSONObject(), callback);
        assertFalse(((JSONObject) last[1]).getBoolean("open"));
    }

    @Test
    public void vibrateNeedsThePermission() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.VIBRATE);
        VibrateModule module = new VibrateModule(activity);
        module.invoke("vibrateShort", new JSONObject().put("type", "heavy"), callback);
        assertEquals("fail", last[0]);

        shadowOf(app).grantPermissions(Manifest.permission.VIBRATE);
        module.invoke("vibrateLong", new JSONObject(), callback);
        assertEquals("ok", last[0]);
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        assertEquals(400L, shadowOf(vibrator).getMilliseconds());
    }
}
