package com.syvonix.lib.applet.api.ui;

import com.syvonix.lib.applet.modules.common.CommonKt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.interfaces.IBridge;
import com.syvonix.lib.applet.ipc.ApiCallback;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;
import com.syvonix.lib.applet.ipc.IFinAppCallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.model.Event;
import com.syvonix.lib.applet.page.view.moremenu.MoreMenuView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The applet's UI APIs, called as the service calls them (through the screen's API dispatch):
 * system info, the open-type buttons and shareAppMessage answered by the host, the share menu and
 * the page's "more" menu, the menu button's rect.
 */
@RunWith(RobolectricTestRunner.class)
public class AppletUiApisTest {

    /** The applet screen; events for the service JS are recorded where they leave it. */
    public static class HomeActivity extends FinAppHomeActivity {
        /**
         * Copy-on-write, so the test can read the list while entries are added.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        /**
         * Overridden so events stop here instead of reaching the service JS. Each is stored as
         * "event params"; "onShareAppMessage " is 18 characters, hence substring(18) below.
         */
        @Override
        public void serviceSubscribeCallbackHandler(String event, String params, int viewId, ValueCallback<String> cb) {
            events.add(event + " " + params);
        }
    }

    /** What the host (main process's server) was asked. */
    private final List<String> host = new CopyOnWriteArrayList<>();
    /**
     * Answers by callback id, filled by the bridge's callback.
     */
    private final Map<String, String> answers = new HashMap<>();

    /**
     * Only callback matters. Answers to the dispatch come back through it.
     */
    private final IBridge bridge = new IBridge() {
        @Override public void invoke(String event, String params, String callbackId) { }
        @Override public String invoke(String event, String params) { return null; }
        @Override public void publish(String viewIds, String event, String params) { }
        @Override public void webInvoke(String viewIds, String event, String params) { }
        @Override public void webPublish(String viewIds, String event, String params) { }
        @Override public void callback(String callbackId, String params) { answers.put(callbackId, params); }
        @Override public void webCallback(String callbackId, String result) { }
    };

    private HomeActivity activity() {
        Application app = RuntimeEnvironment.getApplication();
        // Binding an intent for this package with the action "<package>.action.APP_AIDL_SERVER"
        // yields the stub below, so the screen's main-process server is this fake.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setPackage(app.getPackageName()).setAction(app.getPackageName() + ".action.APP_AIDL_SERVER"),
                new ComponentName(app, "AppletAidlServer"), new IFinAppAidlServer.Stub() {
                    @Override public void registerCallback(IFinAppCallback callback) { }
                    @Override public void unregisterCallback(IFinAppCallback callback) { }
                    @Override public Map getActivityTransitionAnim() { return new HashMap<>(); }
                    @Override public void navigateToApp(String appId, String startParams, String fromAppId, ApiCallback callback) { }
                    @Override public void navigateToApp(String apiServer, String appId, String startParams, String fromAppId, ApiCallback callback) { }
                    @Override public void navigateBackApp(String appId, String extraData, String fromAppId) { }
                    @Override public void navigateToAppWithInfo(String appId, String info) { }
                    @Override public void finishRunningApplet(String appId) { }
                    // Answers at once with a fixed number, which buttonOpenTypeEvent passes on
                    // under data.
                    @Override public void getPhoneNumber(ApiCallback callback) throws android.os.RemoteException {
                        callback.onSuccess("{\"phoneNumber\":\"13800000000\"}");
                    }
                    @Override public void feedback(Map<String, String> fields) { host.add("feedback " + fields.get("appId")); }
                    // Records "share " plus the applet info; 6 characters are stripped later to
                    // read the JSON.
                    @Override public void shareAppMessage(String appInfo, Bitmap bitmap, ApiCallback callback) {
                        host.add("share " + appInfo);
                    }
                });
        FinAppInfo info = new FinAppInfo();
        info.setAppId("a1");
        info.setAppTitle("Demo");
        info.setFrameworkVersion("3.1.0");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra(FinAppHomeActivity.EXTRA_FIN_APP_INFO, CommonKt.getGSon().toJson(info)));
        // The theme is set on the uncreated activity so it is in place when create() runs.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        return controller.create().get();
    }

    /** Calls name through the screen's API dispatch and waits for its answer. */
    private JSONObject call(HomeActivity activity, String name, JSONObject params) throws Exception {
        // Every call uses callback id "c1"; its answer arrives through the bridge's callback.
        activity.finAppletContainer.getApisManager().invokeApi(new Event(name, params.toString(), "c1"), bridge);
        // Up to 100 rounds of running main-looper tasks plus 10 ms each, about a second of sleep,
        // wait for the answer. The result is null if none comes.
        for (int i = 0; i < 100 && !answers.containsKey("c1"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Removing the answer makes the next call with the same id wait for a fresh one.
        String answer = answers.remove("c1");
        return answer == null ? null : new JSONObject(answer);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void systemInfoDescribesTheScreenAndTheFramework() throws Exception {
        HomeActivity activity = activity();
        // The sync API returns its JSON directly, with no callback id.
        JSONObject sync = new JSONObject(activity.finAppletContainer.getApisManager()
                .invokeSyncApi(new Event("getSystemInfoSync", "{}")));
        assertEquals("getSystemInfoSync:ok", sync.getString("errMsg"));
        assertEquals("android", sync.getString("platform"));
        assertEquals("3.1.0", sync.getString("SDKVersion"));
        float density = activity.getResources().getDisplayMetrics().density;
        // pixelRatio is the display density.
        assertEquals(density, (float) sync.getDouble("pixelRatio"), 0.001f);

        JSONObject info = call(activity, "getSystemInfo", new JSONObject());
        assertEquals("getSystemInfo:ok", info.getString("errMsg"));
        // Widths are in pixels divided by density, truncated. For example, 1080 px at density
        // 2.625 gives 411.43, reported as 411.
        assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels / density), info.getInt("screenWidth"));
        // no page: no status, navigation or tab bar takes from the window
        assertEquals(info.getInt("screenHeight"), info.getInt("windowHeight"));
    }

    @Test
    public void buttonsAreAnsweredByTheHostOrAskTheServiceToShare() throws Exception {
        HomeActivity activity = activity();
        JSONObject phone = call(activity, "buttonOpenTypeEvent", new JSONObject().put("method", "getPhoneNumber"));
        assertEquals("13800000000", phone.getJSONObject("data").getString("phoneNumber"));

        JSONObject launch = call(activity, "buttonOpenTypeEvent", new JSONObject().put("method", "launchApp")
                .put("params", new JSONObject().put("appParameter", "x")));
        // launchApp fails even when it is given an appParameter.
        assertEquals("buttonOpenTypeEvent:fail", launch.getString("errMsg"));

        // Share gets no answer from the host. It asks the service JS through an onShareAppMessage
        // event with from set to "button".
        call(activity, "buttonOpenTypeEvent", new JSONObject().put("method", "share"));
        assertTrue(activity.events.toString(), activity.events.get(0).startsWith("onShareAppMessage "));
        assertEquals("button", new JSONObject(activity.events.get(0).substring(18)).getString("from"));
    }

    @Test
    public void shareAppMessageHandsTheAppletAndItsParamsToTheHost() throws Exception {
        HomeActivity activity = activity();
        // No params fail, isCheck alone cancels, and a title with an image succeeds.
        assertEquals("shareAppMessage:fail", call(activity, "shareAppMessage", new JSONObject()).getString("errMsg"));
        assertEquals("shareAppMessage:cancel", call(activity, "shareAppMessage",
                new JSONObject().put("isCheck", true)).getString("errMsg"));

        JSONObject ok = call(activity, "shareAppMessage", new JSONObject().put("title", "Look")
                .put("imageUrl", "https://img.test/a.png"));
        assertEquals("shareAppMessage:ok", ok.getString("errMsg"));
        // Drops the "share " prefix the fake host adds.
        JSONObject shared = new JSONObject(host.get(0).substring(6));
        assertEquals("a1", shared.getString("appId"));
        assertEquals("Look", shared.getJSONObject("params").getString("title"));
    }

    @Test
    public void moreMenuShowsForwardOnlyWhenAllowedAndHandsOnShareAndFeedback() throws Exception {
        HomeActivity activity = activity();
        assertEquals("showShareMenu:ok", call(activity, "showShareMenu", new JSONObject()).getString("errMsg"));
        assertEquals("hideShareMenu:ok", call(activity, "hideShareMenu", new JSONObject()).getString("errMsg"));

        // The menu is created on its own. The listener supplies the page id and path put into the
        // share event.
        MoreMenuView menu = MoreMenuView.Companion.create(activity);
        menu.setMoreMenuListener(new MoreMenuView.MoreMenuListener() {
            @Override public int getWebViewId() { return 7; }
            @Override public String getPagePath() { return "pages/index"; }
            @Override public String getCurrentUrl() { return null; }
        });
        // The test uses panel position 0 as forward and position 1 as feedback.
        ViewGroup panel = (ViewGroup) menu.getChildAt(0);
        View forward = panel.getChildAt(0);
        // Forward stays hidden until the applet API allows it, and show() is called after allowing
        // it.
        assertEquals(View.GONE, forward.getVisibility());
        menu.setShowForwardMenuByAppletApi(true);
        menu.show();
        assertEquals(View.VISIBLE, forward.getVisibility());
        forward.performClick();
        // Clicking forward hides the menu and sends onShareAppMessage with from set to "menu" and
        // the listener's page path.
        assertEquals(View.GONE, menu.getVisibility());
        JSONObject share = new JSONObject(activity.events.get(0).substring(18));
        assertEquals("menu", share.getString("from"));
        assertEquals("pages/index", share.getString("path"));

        panel.getChildAt(1).performClick();
        // Feedback reaches the host asynchronously, so up to 50 rounds of idling and 10 ms sleeps
        // wait for it.
        for (int i = 0; i < 50 && host.isEmpty(); i++) { idle(); Thread.sleep(10); }
        assertEquals("feedback a1", host.get(0));
    }

    @Test
    public void menuButtonRectNeedsAPageWithItsCapsule() throws Exception {
        // The screen has no page, so there is no capsule to measure and the call fails.
        HomeActivity activity = activity();
        assertEquals("getMenuButtonBoundingClientRect:fail",
                call(activity, "getMenuButtonBoundingClientRect", new JSONObject()).getString("errMsg"));
    }
}
