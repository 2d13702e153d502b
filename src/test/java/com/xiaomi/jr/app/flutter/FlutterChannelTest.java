package com.xiaomi.jr.app.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.R;
import android.app.Activity;
import android.app.ActivityManager;
import android.os.Debug;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.miui.supportlite.app.AlertDialog;
import com.xiaomi.jr.app.settings.SettingsActivity;
import com.xiaomi.jr.base.settings.CaringModeSettings;

import com.xiaomi.jr.app.features.MiFiAppData;
import com.xiaomi.jr.http.ClientConfigurer;
import com.xiaomi.jr.http.ClientHolder;
import com.xiaomi.jr.hybrid.HybridActionDispatcher;
import com.xiaomi.jr.hybrid.HybridContext;
import com.xiaomi.jr.hybrid.HybridRegistry;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.scaffold.app.MiFiAppLifecycle;
import com.xiaomi.jr.start.ProcessExit;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The home screen's Flutter fragment: what Dart sends on mifi_method_channel reaches the app's
 * handlers (hybrid features, HTTP, log, UI state, attributes, exit), and the app's events reach Dart.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterChannelTest {
    /**
     * Kept so tests can reach the hosting activity after open().
     */
    private MiFiFlutterFragment fragment;

    /**
     * Registers the Data feature before the fragment is built, so invoke_feature calls can find
     * it. commitNow attaches the fragment at once, so its engine exists when the Dart side is
     * returned.
     */
    private DartExecutor open() {
        HybridRegistry.register("Data", MiFiAppData.class);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = MiFiFlutterFragment.createInstance(activity, "/");
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commitNow();
        return fragment.getFlutterEngine().getDartExecutor();
    }

    /**
     * Delivers a call as though Dart sent it, and waits up to 5 seconds for the reply. Idling the
     * main looper lets handlers that post back to it answer. Returns null if nothing answered in
     * time.
     */
    private static MethodChannel.Reply fromDart(DartExecutor dart, String channel, String method, Object... args) {
        MethodChannel.Reply[] reply = new MethodChannel.Reply[1];
        dart.deliverFromDart(channel, new MethodCall(method, new ArrayList<>(Arrays.asList(args))),
                r -> reply[0] = (MethodChannel.Reply) r);
        long deadline = System.currentTimeMillis() + 5000;
        while (reply[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // Yielding lets work on other threads, such as the HTTP call, make progress between
            // idles.
            Thread.yield();
        }
        return reply[0];
    }

    /**
     * Idles first so sends posted to the looper are recorded. Searching from the end returns the
     * newest message when a method was sent more than once; a method never sent fails the test.
     */
    private static Object sentToDart(DartExecutor dart, String method) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Object[]> sent = dart.getSentMessages();
        for (int i = sent.size() - 1; i >= 0; i--) {
            MethodCall call = (MethodCall) sent.get(i)[1];
            if (call.method.equals(method)) {
                return call.arguments;
            }
        }
        throw new AssertionError("nothing sent to Dart as " + method);
    }

    private JSONObject invokeFeature(String feature, String action, String data) throws Exception {
        // invoke_feature answers with the hybrid response as a JSON string.
        return new JSONObject((String) fromDart(open(), "mifi_method_channel", "invoke_feature", feature, action, data).result);
    }

    @Test
    public void invokeFeatureReachesTheAppFeature() throws Exception {
        // The data argument is itself JSON, here the string "channel".
        JSONObject response = invokeFeature("Data", "getApkDistInfo", "\"channel\"");

        assertEquals(response.toString(), HybridResponse.CODE_SUCCESS, response.getInt("code"));
    }

    @Test
    public void unknownFeatureIsAnsweredNoFeature() throws Exception {
        JSONObject response = invokeFeature("NoSuchFeature", "run", null);

        assertEquals(HybridActionDispatcher.CODE_NO_FEATURE, response.getInt("code"));
    }

    @Test
    public void batchInvokeFeatureAnswersEachCall() throws Exception {
        // The batch takes one JSON array string and answers an array with one response per call,
        // in the same order. The unknown feature fails only its own entry.
        JSONArray answers = new JSONArray((String) fromDart(open(), "mifi_method_channel", "batch_invoke_feature",
                "[{\"feature\":\"Data\",\"action\":\"getApkDistInfo\",\"data\":\"channel\"},"
                        + "{\"feature\":\"Nope\",\"action\":\"x\"}]").result);

        assertEquals(HybridResponse.CODE_SUCCESS, answers.getJSONObject(0).getInt("code"));
        assertEquals(HybridActionDispatcher.CODE_NO_FEATURE, answers.getJSONObject(1).getInt("code"));
    }

    @Test
    public void httpRequestIsAnsweredWithTheServersStatusAndBody() {
        // Every request is answered without a network and echoes its q query parameter back. This
        // shows that GET params are sent in the query string.
        ClientHolder.setClient(new ClientConfigurer.Builder(RuntimeEnvironment.getApplication())
                .baseUrl("http://localhost/")
                .addInterceptor(chain -> new Response.Builder().request(chain.request())
                        .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"),
                                "{\"code\":0,\"success\":true,\"value\":{\"q\":\""
                                        + chain.request().url().queryParameter("q") + "\"}}"))
                        .build())
                .build());
        DartExecutor dart = open();
        Map<String, Object> params = new HashMap<>();
        params.put("q", "bills");

        MethodChannel.Reply reply = fromDart(dart, "mifi_method_channel", "http_request",
                "http://localhost/api/list", "GET", params, false);
        Map<?, ?> result = (Map<?, ?>) reply.result;
        assertEquals(200, result.get("code"));
        // The body handed to Dart is only the value field of the server's envelope, not the whole
        // reply.
        assertEquals("{\"q\":\"bills\"}", result.get("body"));

        // PUT is refused with error code "-2" instead of a result.
        assertEquals("-2", fromDart(dart, "mifi_method_channel", "http_request",
                "http://localhost/api/list", "PUT", params, false).errorCode);
    }

    @Test
    public void logUiStateAndAttributeCallsAreTaken() {
        DartExecutor dart = open();
        assertTrue(fromDart(dart, "mifi_method_channel", "log", "home", "rendered").success);
        assertTrue(fromDart(dart, "mifi_method_channel", "uistate", "afterRender",
                "https://finance.example/app/home?id=mine").success);
        assertTrue(fromDart(dart, "mifi_method_channel", "update_attribute", "theme", "dark").success);
    }

    /** The device's memory figures, which Robolectric's ActivityManager doesn't give. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        /**
         * Answers a single entry whatever pids are asked for, with dalvikPss 2048.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = 2048;
            return new Debug.MemoryInfo[]{info};
        }
    }

    @Test
    @Config(shadows = ProcessMemory.class)
    public void memoryPluginAnswersTheProcessMemory() {
        DartExecutor dart = open();
        // getTotalMemory answers the dalvikPss figure. getFreeMemory gets no reply within the
        // 5-second wait.
        assertEquals(2048, fromDart(dart, "memory_info", "getTotalMemory").result);
        assertNull(fromDart(dart, "memory_info", "getFreeMemory"));
    }

    @Test
    public void exitAppEndsTheApp() throws Exception {
        DartExecutor dart = open();
        try (ProcessExit exit = ProcessExit.watch()) {
            fromDart(dart, "mifi_method_channel", "exitApp");
            // Moves the looper 200 ms forward, so work posted with up to that delay runs before
            // await checks for the exit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertTrue(exit.await());
        }
        // exitApp also finishes the activity hosting the fragment.
        assertTrue(fragment.getActivity().isFinishing());
    }

    @Test
    public void preferenceSetByAPageIsSentToDart() throws Exception {
        DartExecutor dart = open();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // A hybrid page in a different activity, with id 99. Its own callbacks are ignored,
        // because only what reaches Dart is checked.
        HybridContext page = new HybridContext(99, other, null, null) {
            @Override
            public void callback(HybridResponse response, Object value) {
            }
        };
        // A preference set by the Storage feature of any page is forwarded to the Flutter side as
        // well.
        page.getDispatcher().invoke("Storage", "setPreference", "{\"token\":\"t2\"}", null);

        assertEquals("t2", ((Map<?, ?>) sentToDart(dart, "setPreference")).get("token"));
        page.release();
    }

    @Test
    public void themeChangeOfTheAppIsSentToDart() {
        DartExecutor dart = open();
        android.content.res.Configuration night = new android.content.res.Configuration(
                RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // A day-mode configuration change reaches Dart as theme mode 1.
        night.uiMode = android.content.res.Configuration.UI_MODE_NIGHT_NO;
        RuntimeEnvironment.getApplication().onConfigurationChanged(night);

        assertEquals(1, sentToDart(dart, "setThemeMode"));
        assertNotEquals(null, MiFiAppLifecycle.get());
    }

    @Test
    public void caringModeTurnedOnInSettingsIsSentToDart() {
        DartExecutor dart = open();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat list = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentByTag("settings");
        list.findPreference("caringMode").callChangeListener(true);
        // The switch change only opens a confirm dialog. Idling shows the dialog, and the mode is
        // on only after its positive button.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) settings.getSupportFragmentManager().findFragmentByTag("caring_mode_confirm");
        confirm.getPositiveButton().performClick();

        assertEquals(true, sentToDart(dart, "setCaringMode"));
        assertTrue(CaringModeSettings.isEnabled(settings));
    }

    @Test
    public void featureOpeningAPageFromFlutterOpensItFromTheHome() throws Exception {
        // The page opens from the home activity as a LinkableActivity, with the feature's deep
        // link as its url.
        JSONObject response = invokeFeature("CodePay", "startCodePay", null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(HybridResponse.CODE_SUCCESS, response.getInt("code"));
        android.content.Intent page = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals("com.xiaomi.jr.scaffold.LinkableActivity", page.getComponent().getClassName());
        assertEquals(com.xiaomi.jr.feature.codepay.CodePay.CODEPAY_DEEPLINK, page.getStringExtra("url"));
    }

    @Test
    public void photoPickedFromTheFlutterHomeAnswersItsCallback() {
        // The permission is granted first, so pickPhoto goes straight to the gallery instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        DartExecutor dart = open();
        // The fifth argument is the callback id. It comes back as the first element of
        // feature_callback.
        fromDart(dart, "mifi_method_channel", "invoke_feature", "Photo", "pickPhoto", "{}", "photo1");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = shadowOf(fragment.getActivity()).getNextStartedActivityForResult();
        assertEquals(android.content.Intent.ACTION_PICK, gallery.intent.getAction());

        // A cancelled pick still answers the callback.
        shadowOf(fragment.getActivity()).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        assertEquals("photo1", ((List<?>) sentToDart(dart, "feature_callback")).get(0));
    }

    @Test
    public void asyncFeatureFromTheFlutterHomeAnswersOnlyWithItsResult() throws Exception {
        DartExecutor dart = open();
        fromDart(dart, "mifi_method_channel", "invoke_feature", "FaceV2", "faceVerify", "{\"sign\":\"s\","
                + "\"logId\":\"l\",\"timeStamp\":\"1\",\"partnerId\":\"p\",\"realName\":\"N\",\"cardNo\":\"110\","
                + "\"LiveA\":\"1\",\"LiveV\":\"0\"}", "face1");
        ShadowActivity.IntentForResult liveness = null;
        // The liveness screen is started from background work, so the test polls for it for up to
        // 5 seconds.
        for (long end = System.currentTimeMillis() + 5000; liveness == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            liveness = shadowOf(fragment.getActivity()).getNextStartedActivityForResult();
        }
        Thread.sleep(100);
        shadowOf(fragment.getActivity()).receiveResult(liveness.intent, Activity.RESULT_OK,
                new android.content.Intent().putExtra("errCode", 200).putExtra("pass", "1"));

        shadowOf(Looper.getMainLooper()).idle();
        List<String> answers = new ArrayList<>();
        // Every feature_callback is counted. Exactly one must exist and carry the result's
        // errCode, so no interim or duplicate answer reaches Dart. The response is the second
        // element.
        for (Object[] sent : dart.getSentMessages()) {
            if (((MethodCall) sent[1]).method.equals("feature_callback")) {
                answers.add(String.valueOf(((List<?>) ((MethodCall) sent[1]).arguments).get(1)));
            }
        }
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).contains("\"errCode\":200"));
    }
}
