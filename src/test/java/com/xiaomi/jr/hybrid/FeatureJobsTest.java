package com.xiaomi.jr.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.android.thinkive.framework.storage.MemoryStorage;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.xiaomi.jr.facepp.LivenessDetectionActivity;
import com.xiaomi.jr.stats.MiStatSdk;
import com.xiaomi.jr.wxapi.WXEntryActivity;

import appserver.AppServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The features reached by name through a page's dispatcher, as a web page's JS reaches them, after the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FeatureJobsTest {
    private Activity activity;
    private HybridBridgeTest.Page page;

    private final AppServer server = new AppServer();

    @Before
    public void setUp() throws Exception {
        // Points API calls at the local server. It is set before the activity and page exist, and
        // cleared in tearDown so tests don't share it.
        System.setProperty("mifi.api.host", server.start());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new HybridBridgeTest.Page(10, activity);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("mifi.api.host");
        server.stop();
    }

    private JSONObject invoke(String feature, String action, String data) throws Exception {
        // The return value is the immediate answer. Later answers reach page.callbacks under the
        // name "cb".
        return new JSONObject(page.getDispatcher().invoke(feature, action, data, "cb"));
    }

    /**
     * Polls up to 200 rounds. Each round advances the main looper 20 ms and sleeps 10 ms, so it
     * waits about 2 s of real time. If nothing arrived, the get below fails with an index error.
     */
    private String lastCallback() throws Exception {
        for (int i = 0; i < 200 && page.callbacks.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Entries read "cb:" + response, so substring(3) elsewhere skips those 3 characters to
        // reach the JSON.
        return page.callbacks.get(page.callbacks.size() - 1);
    }

    @Test
    public void faceVerifyStartsTheLivenessCheckOfTheFirstEnabledVerifier() throws Exception {
        JSONObject answer = invoke("Verification", "faceVerify",
                "{\"extra\":\"e1\",\"isLiveDetection\":true,\"resultUrl\":\"https://m.example.com/r\"}");
        assertEquals(0, answer.getInt("code"));
        Intent liveness = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(LivenessDetectionActivity.class.getName(), liveness.getComponent().getClassName());
    }

    @Test
    public void genericFaceVerifyGetsItsProcessAndRouteFromTheCertServerAndStartsTheLivenessCheck() throws Exception {
        String data = "{\"pass\":\"k1\",\"partnerId\":\"loan\",\"data\":\"face-1\",\"sign\":\"s1\","
                + "\"resultUrl\":\"https://m.example.com/r\"}";
        invoke("Verification", "genericFaceVerifyV3", data);
        // Waits up to 5 s for the cert server to see the request. The extra 200 ms and idle let
        // its answer be handled before asserting that nothing was started.
        for (long end = System.currentTimeMillis() + 5000; !server.getPaths().contains("face/v3/getPermissionSDK")
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // an unknown partner gets no process
        assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());

        // The 3 and 2 given here come back as total_action_count and pass_action_count in the
        // liveness intent.
        server.addPartner("loan", 3, 2);
        invoke("Verification", "genericFaceVerifyV3", data);
        Intent liveness = null;
        // Polls up to 5 s, idling the main looper each round, because the start follows a
        // background request.
        for (long end = System.currentTimeMillis() + 5000; liveness == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            liveness = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(LivenessDetectionActivity.class.getName(), liveness.getComponent().getClassName());
        assertEquals(3, liveness.getIntExtra("total_action_count", 0));
        assertEquals(2, liveness.getIntExtra("pass_action_count", 0));
    }

    @Test
    public void weiXinSubscriptionNeedsWeChatAndAnswersWithItsChoice() throws Exception {
        String data = "{\"scene\":1,\"templateId\":\"t1\"}";
        // WeChat is not installed yet, so the call fails.
        assertEquals(HybridResponse.CODE_ERROR, invoke("WeiXin", "subscribeMsg", data).getInt("code"));

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature("0a")};
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        assertEquals(0, invoke("WeiXin", "subscribeMsg", data).getInt("code"));

        // WeChat answers through the app's WXEntryActivity
        SubscribeMessage.Resp resp = new SubscribeMessage.Resp();
        resp.openId = "o1";
        resp.action = "confirm";
        // The answer is delivered straight through onResp; WeChat itself never runs.
        Robolectric.buildActivity(WXEntryActivity.class).get().onResp(resp);
        JSONObject result = new JSONObject(lastCallback().substring(3)).getJSONObject("content");
        assertEquals("o1", result.getString("openid"));
        assertEquals(0, result.getInt("result"));
    }

    @Test
    public void identityRunsBehindTheCameraPermissionAndChecksItsParams() throws Exception {
        // Camera is granted, so the missing partnerId alone decides the CODE_206 answer.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        invoke("Identity", "idCardVerify", "{\"logId\":\"l1\"}");
        assertEquals(HybridResponse.CODE_206, new JSONObject(lastCallback().substring(3)).getInt("code"));

        // signed by the app's server, the call reaches the ID-card SDK, whose licence is refused
        activity.getSharedPreferences("user_profile", 0).edit().putBoolean("id_verify_privacy", true).commit();
        // Cleared so lastCallback returns this call's answer rather than the earlier 206.
        page.callbacks.clear();
        invoke("Identity", "idCardVerify", "{\"partnerId\":\"partner-9\",\"logId\":\"l1\",\"from\":\"loan\"}");
        assertEquals(0, new JSONObject(lastCallback().substring(3)).getJSONObject("content").getInt("verifyResult"));
        assertEquals(activity.getString(com.xiaomi.jr.idcardverifier.R.string.detector_init_fail),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stockHandsTheCallersDataToTheAccountPlugin() throws Exception {
        // An empty object lacks the url, so it is refused with CODE_206.
        assertEquals(HybridResponse.CODE_206, invoke("Stock", "openStockAccount", "{}").getInt("code"));

        invoke("Stock", "openStockAccount", "{\"url\":\"https://open.example/account\",\"data\":\"u1\"}");
        assertTrue(lastCallback().endsWith("\"content\":true}"));
        // The plugin's account data is read back from MemoryStorage under "fxcAccountInfo".
        JSONObject info = new JSONObject(new MemoryStorage().loadData("fxcAccountInfo"));
        assertEquals("u1", info.getString("xiaomi_id"));
        assertEquals("xiaomi_jr", info.getString("channel"));
        assertEquals("com.jalvirex.account.v4.android.ui.OpenMainActivity",
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionIsCheckedByGroupAndItsRequestAnswersWhenGranted() throws Exception {
        // The data is a permission group name, not a manifest permission.
        assertEquals(false, invoke("Permission", "checkPermission", "camera").getBoolean("content"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(true, invoke("Permission", "checkPermission", "camera").getBoolean("content"));

        // Camera is already granted, so the request answers without a prompt.
        invoke("Permission", "requestPermission", "[\"camera\"]");
        assertTrue(new JSONObject(lastCallback().substring(3)).getJSONObject("content").getBoolean("grantAll"));
    }

    @Test
    public void codePayOpensTheCodePayLink() throws Exception {
        // A null data argument is accepted.
        assertEquals(0, invoke("CodePay", "startCodePay", null).getInt("code"));
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.xiaomi.jr.scaffold.LinkableActivity", started.getComponent().getClassName());
        assertEquals(com.xiaomi.jr.feature.codepay.CodePay.CODEPAY_DEEPLINK, started.getStringExtra("url"));
    }

    /** The device's calendar, as the calendar app provides it: it keeps the events the app adds. */
    public static class Calendar extends ContentProvider {
        /**
         * These lists are static and never cleared, so the index 0 reads below assume one insert
         * and one delete per test run.
         */
        static final List<ContentValues> events = new ArrayList<>();
        static final List<Uri> deleted = new ArrayList<>();
        /**
         * This must be set before an event insert or delete, or the countDown throws. A latch
         * counts down only once, so each step gets a new one.
         */
        static CountDownLatch changed;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Every query answers with one row whose first value is 3. That is where the
            // CALENDAR_ID of 3 asserted below comes from.
            cursor.addRow(new Object[]{3L});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only inserts under /events are recorded and counted; other inserts pass through.
            if (uri.getPath().startsWith("/events")) {
                events.add(values);
                changed.countDown();
            }
            // Ids follow the count of events, so the first event gets id 1. That is the id
            // removeAllReminders "1" deletes.
            return ContentUris.withAppendedId(uri, events.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            deleted.add(uri);
            changed.countDown();
            return 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** Waits for the reminder queue, whose tasks run in the background and hand over on the main thread. */
    private static boolean settled(CountDownLatch latch) throws InterruptedException {
        // Tries for up to 5 s, idling the main looper and then waiting 10 ms each round. Returns
        // false on timeout.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (latch.await(10, TimeUnit.MILLISECONDS)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void systemAddsAndRemovesCalendarReminders() throws Exception {
        HybridRegistry.register("System", com.xiaomi.jr.app.features.MiFiAppSystem.class);
        // Registered under the calendar authority so the content resolver routes calendar calls
        // here.
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        Calendar.changed = new CountDownLatch(1);
        // The reminder's start time is a millisecond timestamp.
        invoke("System", "addAllReminders", "{\"organizer\":\"mifi\",\"priorMinutes\":10,"
                + "\"reminders\":[{\"title\":\"Repay\",\"startTime\":1900000000000}]}");
        assertTrue(settled(Calendar.changed));
        assertEquals("Repay", Calendar.events.get(0).getAsString(CalendarContract.Events.TITLE));
        assertEquals(Long.valueOf(3), Calendar.events.get(0).getAsLong(CalendarContract.Events.CALENDAR_ID));

        Calendar.changed = new CountDownLatch(1);
        invoke("System", "removeAllReminders", "1");
        assertTrue(settled(Calendar.changed));
        assertEquals("1", Calendar.deleted.get(0).getLastPathSegment());
    }

    @Test
    public void statsRecordsThePagesEventsLogsAndTraces() throws Exception {
        MiStatSdk.init(activity.getApplication(), activity.getPackageName(), "");
        // json is itself a JSON string, escaped twice inside the outer data.
        invoke("Stats", "recordEvent", "{\"category\":\"loan\",\"key\":\"apply\",\"json\":\"{\\\"step\\\":\\\"2\\\"}\"}");
        assertEquals("apply", lastEvent()[0]);
        assertEquals("2", ((Map<?, ?>) lastEvent()[1]).get("step"));
        invoke("Stats", "recordLog", "page shown");
        assertEquals("page shown", ((Map<?, ?>) lastEvent()[1]).get("log"));
        invoke("Stats", "trace", "{\"eventName\":\"open_bill\",\"eventDetail\":{\"id\":\"b1\"}}");
        assertEquals("open_bill", lastEvent()[0]);
        // An empty object is refused with CODE_206.
        assertEquals(HybridResponse.CODE_206, invoke("Stats", "recordNetQuality", "{}").getInt("code"));
    }

    private static Object[] lastEvent() {
        // Each event is an array of the event key and its parameter map.
        List<Object[]> events = MiStatSdk.getOneTrack().getEvents();
        return events.get(events.size() - 1);
    }

    @Test
    public void storageFileIsReadOnlyFromTheHostsItWasSavedFor() throws Exception {
        assertEquals(0, invoke("Storage", "saveFile", "{\"name\":\"notes.txt\",\"format\":0,"
                + "\"data\":\"hello\",\"authorities\":[\"m.example.com\"]}").getInt("code"));
        JSONObject loaded = invoke("Storage", "loadFile", "notes.txt");
        assertEquals(loaded.toString(), "hello", loaded.getJSONObject("content").getString("data"));

        // Changing the host denies access, because the file was saved for m.example.com only.
        page.url = "https://other.example.org/page";
        assertEquals("access denied", invoke("Storage", "loadFile", "notes.txt").getString("error"));
        // A name containing "../" is refused with CODE_206.
        assertEquals(HybridResponse.CODE_206, invoke("Storage", "saveFile", "{\"name\":\"../x\",\"data\":\"a\"}").getInt("code"));
    }

    @Test
    public void signatureDependsOnParamsNotTheirOrderNorAnOldSign() throws Exception {
        // a and b differ only in the case of method, the order of params and a "sign" param. c
        // changes one value, so only c may differ.
        String a = invoke("Security", "makeSignature", "{\"url\":\"https://api.example.com/v1/pay\",\"method\":\"post\","
                + "\"params\":{\"b\":\"2\",\"a\":\"1\"}}").getString("content");
        String b = invoke("Security", "makeSignature", "{\"url\":\"https://api.example.com/v1/pay\",\"method\":\"POST\","
                + "\"params\":{\"a\":\"1\",\"sign\":\"old\",\"b\":\"2\"}}").getString("content");
        String c = invoke("Security", "makeSignature", "{\"url\":\"https://api.example.com/v1/pay\",\"method\":\"POST\","
                + "\"params\":{\"a\":\"1\",\"b\":\"3\"}}").getString("content");
        assertEquals(a, b);
        assertTrue(!a.equals(c));
    }

    @Test
    public void weiXinMiniProgramNeedsWeChat() throws Exception {
        // The call answers 0 even without WeChat. The toast asks the user to install it.
        assertEquals(0, invoke("WeiXin", "launchMiniProgram", "{\"userName\":\"gh_1\",\"path\":\"pages/a\",\"type\":0}").getInt("code"));
        assertEquals(activity.getString(com.xiaomi.jr.feature.weixin.R.string.install_weixin_frist_hint),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
