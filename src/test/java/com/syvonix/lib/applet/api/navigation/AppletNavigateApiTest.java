package com.syvonix.lib.applet.api.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinStoreConfig;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.ipc.ApiCallback;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;
import com.syvonix.lib.applet.ipc.IFinAppCallback;
import com.syvonix.lib.applet.main.AppletRuntime;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/** navigateTo / navigateBack / exit of a mini-program, through the main process's server. */
@RunWith(RobolectricTestRunner.class)
public class AppletNavigateApiTest {

    /**
     * Each call the fake main-process server receives, as space-separated fields.
     */
    private final List<String> sent = new ArrayList<>();
    private final Object[] last = new Object[2];
    private FinAppInfo info;
    private AppletNavigateApi api;

    private final IFinAppAidlServer.Stub server = new IFinAppAidlServer.Stub() {
        @Override public void registerCallback(IFinAppCallback callback) { }
        @Override public void unregisterCallback(IFinAppCallback callback) { }
        @Override public Map getActivityTransitionAnim() { return null; }
        @Override public void navigateToApp(String appId, String startParams, String fromAppId, ApiCallback callback) { }
        // This overload, carrying the store address, is the one navigateToMiniProgram reaches. It
        // answers success at once.
        @Override public void navigateToApp(String apiServer, String appId, String startParams, String fromAppId, ApiCallback callback)
                throws android.os.RemoteException {
            sent.add(apiServer + " " + appId + " " + fromAppId + " " + startParams);
            callback.onSuccess("{\"opened\":true}");
        }
        @Override public void navigateBackApp(String appId, String extraData, String fromAppId) { sent.add("back " + appId + " " + extraData + " " + fromAppId); }
        @Override public void navigateToAppWithInfo(String appId, String info) { sent.add("info " + appId + " " + info); }
        @Override public void finishRunningApplet(String appId) { }
    };

    private final ICallback callback = new ICallback() {
        @Override public void onSuccess(JSONObject result) { last[0] = "ok"; last[1] = result; }
        @Override public void onFail(JSONObject result) { last[0] = "fail"; last[1] = result; }
        @Override public void onFail() { last[0] = "fail"; last[1] = null; }
        @Override public void onCancel() { last[0] = "cancel"; }
        @Override public void startActivityForResult(Intent intent, int requestCode) { }
    };

    @Before
    public void setUp() {
        info = new FinAppInfo();
        info.setAppId("current");
        // The store address given here is the one expected as the first field of the navigate
        // call.
        info.setFinStoreConfig(new FinStoreConfig("key", "secret", "https://store.test", "https://store.test", "/api/v1/mop/", "", "MD5", false));
        new AppletRuntime(info, new FinAppConfig.Builder().build());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = new AppletNavigateApi(activity, new ApiListener() {
            @Override public FinAppInfo getAppInfo() { return info; }
            // The task runs at once on the fake server, so every invoke below completes before it
            // returns and no looper idling is needed.
            @Override public void invokeAidlServerApi(String name, Function1<? super IFinAppAidlServer, ?> task) { task.invoke(server); }
        });
    }

    @Test
    public void navigateToOpensTheOtherAppletOfTheSameStore() throws Exception {
        api.invoke("navigateToMiniProgram", new JSONObject().put("appId", "other").put("path", "pages/a?x=1")
                .put("extraData", new JSONObject().put("k", 1)), callback);
        assertEquals(1, sent.size());
        String call = sent.get(0);
        assertTrue(call, call.startsWith("https://store.test other current "));
        // A limit of 4 keeps startParams, the last field, whole even if its JSON contains spaces.
        JSONObject startParams = new JSONObject(call.split(" ", 4)[3]);
        // The path is split at "?": the part before it becomes pageURL and the query becomes
        // launchParams.
        assertEquals("pages/a", startParams.getString("pageURL"));
        assertEquals("x=1", startParams.getString("launchParams"));
        // the opened applet learns who opened it and with what
        JSONObject referrer = startParams.getJSONObject("referrerInfo");
        assertEquals("current", referrer.getString("appId"));
        assertEquals(1, referrer.getJSONObject("extraData").getInt("k"));
        assertEquals("ok", last[0]);
        assertTrue(((JSONObject) last[1]).getBoolean("opened"));
    }

    @Test
    public void refusesItselfAnEmptyIdAndABackWithoutOpener() throws Exception {
        api.invoke("navigateToMiniProgram", new JSONObject().put("appId", "current"), callback);
        // The message is compared exactly, both spaces included.
        assertEquals("can not navigate to  myself", ((JSONObject) last[1]).getString("errMsg"));
        api.invoke("goToMiniProgram", new JSONObject().put("appId", "other"), callback);
        // goToMiniProgram with only an appId fails with "info is null".
        assertEquals("info is null", ((JSONObject) last[1]).getString("errMsg"));
        api.invoke("navigateBackMiniProgram", new JSONObject(), callback);
        assertEquals("not MiniProgram can navigate back", ((JSONObject) last[1]).getString("errMsg"));
        // None of the three refusals reached the server.
        assertTrue(sent.isEmpty());

        // With an opener set, going back sends the current id, an empty extraData {} and the
        // opener. The opener is then cleared, so a second back meets the refusal above.
        info.setFromAppId("opener");
        api.invoke("navigateBackMiniProgram", new JSONObject(), callback);
        assertEquals("[back current {} opener]", sent.toString());
        assertEquals("ok", last[0]);
        assertNull(info.getFromAppId());
    }
}
