package com.syvonix.lib.applet.api.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinStoreConfig;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.AppletRuntime;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import miniprogramserver.MiniProgramServer;

/** The applet manager's lists, asked of the store server for the host's user. */
@RunWith(RobolectricTestRunner.class)
public class AppletManagerModuleTest {

    /**
     * last[1] is set only on success; a failure leaves it as it was.
     */
    private final Object[] last = new Object[2];
    private MiniProgramServer server;
    private FinAppInfo info;

    private final ICallback callback = new ICallback() {
        @Override public void onSuccess(JSONObject result) { last[0] = "ok"; last[1] = result; }
        @Override public void onFail(JSONObject result) { last[0] = "fail"; }
        @Override public void onFail() { last[0] = "fail"; }
        @Override public void onCancel() { last[0] = "cancel"; }
        @Override public void startActivityForResult(Intent intent, int requestCode) { }
    };

    @Before
    public void setUp() throws Exception {
        // A local store server is started with the same key and secret the store config below is
        // given. Its address serves as both server fields.
        server = new MiniProgramServer("key", "secret");
        String apiServer = server.start();
        info = new FinAppInfo();
        info.setAppId("current");
        info.setFinStoreConfig(new FinStoreConfig("key", "secret", apiServer, apiServer, "/api/v1/mop/", "", "MD5", false));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private void invoke(String userId, String event, JSONObject param) {
        // The runtime is rebuilt on every call so that the module sees this call's userId; null is
        // a host without a user.
        new AppletRuntime(info, new FinAppConfig.Builder().setUserId(userId).build());
        new AppletManagerModule(RuntimeEnvironment.getApplication()).invoke(event, param, callback);
        // The module answers asynchronously, so posted main-looper tasks are run until a callback
        // arrives or 20 seconds pass.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (last[0] == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void versionListOfAManagedApplet() throws Exception {
        // Two versions of the same applet are stored. The list comes back newest first: "1.1.0" at
        // index 0 and sequence 1 at index 1.
        server.putApplet("fc001", "code1", "1.0.0", 1, new byte[]{1});
        server.putApplet("fc001", "code1", "1.1.0", 2, new byte[]{2});
        // User u1 is made a manager of fc001, which the version list is asked for.
        server.putManager("u1", "fc001");
        invoke("u1", "manageAppletGetVersions", new JSONObject().put("appId", "fc001"));
        assertEquals("ok", last[0]);
        // The server's answer is wrapped twice, once in data and once more in data, with the list
        // inside.
        JSONArray list = ((JSONObject) last[1]).getJSONObject("data").getJSONObject("data").getJSONArray("list");
        assertEquals(2, list.length());
        assertEquals("1.1.0", list.getJSONObject(0).getString("version"));
        assertEquals(1, list.getJSONObject(1).getInt("sequence"));
    }

    @Test
    public void withoutAUserNothingIsAsked() {
        invoke(null, "manageAppletGetList", new JSONObject());
        assertEquals("fail", last[0]);
        // The call is refused before any request: the server recorded no path at all.
        assertTrue(server.getPaths().isEmpty());
    }
}
