package com.syvonix.lib.applet.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.syvonix.lib.applet.ipc.ApiCallback;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;
import com.syvonix.lib.applet.ipc.IFinAppCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An applet activity binds to the main process's server: calls made before the bind are queued
 * and replayed once it is connected, and the activity registers its callback there.
 */
@RunWith(RobolectricTestRunner.class)
public class FinAppBaseActivityTest {

    /**
     * Calls the fake server received, in order.
     */
    private final List<String> calls = new ArrayList<>();
    private IFinAppCallback registered;

    /**
     * Fake server that records each call. The anim map returns four entries keyed by the
     * activity's map keys.
     */
    private final IFinAppAidlServer.Stub server = new IFinAppAidlServer.Stub() {
        @Override public void registerCallback(IFinAppCallback callback) { calls.add("register"); registered = callback; }
        @Override public void unregisterCallback(IFinAppCallback callback) { calls.add("unregister"); }
        @Override public Map getActivityTransitionAnim() {
            calls.add("anim");
            Map<String, Integer> anims = new HashMap<>();
            anims.put(FinAppBaseActivity.MAP_KEY_TO_FRONT_ENTER_ANIM, 1);
            anims.put(FinAppBaseActivity.MAP_KEY_TO_FRONT_EXIT_ANIM, 2);
            anims.put(FinAppBaseActivity.MAP_KEY_TO_BACK_ENTER_ANIM, 3);
            anims.put(FinAppBaseActivity.MAP_KEY_TO_BACK_EXIT_ANIM, 4);
            return anims;
        }
        @Override public void navigateToApp(String appId, String startParams, String fromAppId, ApiCallback callback) { }
        @Override public void navigateToApp(String apiServer, String appId, String startParams, String fromAppId, ApiCallback callback) { }
        @Override public void navigateBackApp(String appId, String extraData, String fromAppId) { }
        @Override public void navigateToAppWithInfo(String appId, String info) { }
        @Override public void finishRunningApplet(String appId) { }
    };

    @Test
    public void queuedCallsRunOnceTheServerIsBound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent().setPackage(app.getPackageName())
                .setAction(app.getPackageName() + ".action.APP_AIDL_SERVER");
        // bindService with this intent connects to the fake server under this component name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(app, "AppletAidlServer"), server);

        ActivityController<FinAppBaseActivity> controller = Robolectric.buildActivity(FinAppBaseActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        // The bind is posted, so create() returns before the connection.
        FinAppBaseActivity activity = controller.create().get();
        // bound asynchronously: nothing reached the server yet
        assertTrue(calls.isEmpty());
        // Not yet bound, so this call is queued and replayed after the connection.
        activity.invokeAidlServerApi("custom", s -> { calls.add("custom"); return null; });
        // The connection runs here: register comes first, then the anim request and the queued
        // call.
        shadowOf(Looper.getMainLooper()).idle();

        // Registration precedes every replayed call.
        assertEquals("register", calls.get(0));
        assertTrue(calls.contains("anim"));
        assertTrue(calls.contains("custom"));
        assertNotNull(registered);
        // The registered callback reports this process's pid.
        assertEquals(Process.myPid(), registered.getProcessId());

        // once bound, a call goes straight to the server
        calls.clear();
        activity.invokeAidlServerApi("later", s -> { calls.add("later"); return null; });
        // Bound now, so the call runs at once on this thread without idling.
        assertEquals("[later]", calls.toString());

        // Destroying the activity unregisters its callback.
        controller.destroy();
        assertTrue(calls.contains("unregister"));
    }
}
