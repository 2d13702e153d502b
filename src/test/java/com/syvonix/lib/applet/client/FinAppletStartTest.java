package com.syvonix.lib.applet.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.xiaomi.jr.feature.finapplet.FinApplet;
import com.xiaomi.jr.hybrid.HybridContext;
import com.xiaomi.jr.hybrid.HybridRegistry;
import com.xiaomi.jr.hybrid.HybridResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FinAppletStartTest {

    /** A web page calling the hybrid features. */
    static class Page extends HybridContext {
        Page(Activity activity) {
            super(1, activity, null, null);
        }

        @Override
        public void callback(HybridResponse response, Object value) {
        }
    }

    /**
     * A page starts a mini-program: FinApplet.startV2 runs the engine's init with the two stores,
     * the licence service refuses their SDK key, and the page only gets the failure toast.
     */
    @Test
    public void startV2StopsAtTheLicenceCheck() throws Exception {
        // as the app's lifecycle does at start
        FinApplet.setApplication(RuntimeEnvironment.getApplication());
        // Key and secrets are set before the feature is registered and invoked, as startV2 uses
        // them for its init.
        FinApplet.setSdkKey("key");
        FinApplet.setSdkSecret("secret");
        FinApplet.setsSdkSecretV2("secret2");
        // Registered under the name the dispatcher is invoked with below.
        HybridRegistry.register("FinApplet", FinApplet.class);
        Page page = new Page(Robolectric.buildActivity(Activity.class).create().get());

        // The JSON argument carries the applet id, the api server and the start path.
        String answer = page.getDispatcher().invoke("FinApplet", "startV2",
                "{\"appId\":\"fc001\",\"apiServer\":\"https://api.finclip.com\",\"startParams\":{\"path\":\"pages/index\"}}", null);
        // init's failure toast is posted; idling the looper shows it.
        ShadowLooper.idleMainLooper();

        // The call itself answers code 0. The failure shows only in the licence check and the
        // toast.
        assertEquals(0, new JSONObject(answer).getInt("code"));
        assertFalse(FinAppClient.INSTANCE.checkLicense());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("FinApplet sdk initialized failed"));
    }
}
