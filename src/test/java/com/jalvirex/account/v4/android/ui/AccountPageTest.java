package com.jalvirex.account.v4.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.thinkive.framework.view.MyWebView;
import com.xiaomi.jr.feature.stock.StockAccountManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The account-opening page as the Stock feature starts it (StockAccountManager -> TKOpenPluginManager
 * -> OpenMainActivity with OpenWebFragment), and the native jobs its H5 page asks for by message
 * number: the page's prompt goes through the framework's message bus to the page's module.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPageTest {
    /** The plug-in ignores a second start of one address within its fast-click time: each test has its own. */
    private static final AtomicInteger PAGES = new AtomicInteger();
    private String url;
    private Intent open;
    private OpenMainActivity main;
    private MyWebView web;

    @Before
    public void openThePage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        StockAccountManager.initialize(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        url = "https://open.example/account/" + PAGES.incrementAndGet();
        StockAccountManager.getInstance().startAccountPlugin(caller, url,
                Collections.singletonMap("xiaomi_id", "u1"));
        open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        main = Robolectric.buildActivity(OpenMainActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        web = main.openWebFragment.getWebView();
    }

    private JSONObject send(int funcNo, String params) throws Exception {
        JSONObject message = new JSONObject(params).put("funcNo", funcNo).put("moduleName", "open");
        String answer = web.getWrapperChromeClient().onJsPromptSub(web, url,
                message.toString(), "", null);
        shadowOf(Looper.getMainLooper()).idle();
        return new JSONObject(answer);
    }

    private String nextScreen() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void stockStartShowsTheAccountPageOfItsModule() {
        assertEquals(OpenMainActivity.class.getName(), open.getComponent().getClassName());
        String loaded = shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(url + "?tk_moduleName=open"));
    }

    @Test
    public void pageMessagesOpenTheirNativeScreens() throws Exception {
        String video = new JSONObject().put("action", "video").put("param", new JSONObject().put("toid", "8")
                .put("staffName", "S").put("anychatIp", "127.0.0.1").put("anychatPort", "8906")).toString();
        String[][] jobs = {
                {"50115", "{\"url\":\"https://open.example/help\",\"title\":\"Help\"}", "com.android.thinkive.framework.activity.JalvirexWebActivity"},
                {"60005", "{\"url\":\"https://open.example/queue\",\"videoType\":\"0\"}", "com.jalvirex.fxc.tchat.video.queue.TChatQueueWitnessActivity"},
                {"60034", "{\"videoType\":\"1\",\"videoIp\":\"127.0.0.1\",\"videoPort\":8906,\"loginName\":\"u1\",\"roomId\":7}", "com.jalvirex.fxc.anychat.activities.AnyChatVideoWitnessCommonAct"},
                {"60006", "{\"userName\":\"u1\",\"userId\":\"1\",\"shortestTime\":\"3\",\"longestTime\":\"30\",\"url\":\"https://open.example/v\",\"requestParamVideo\":\"r=1\"}", "com.jalvirex.account.v4.mobile.account.activitys.OneWayVideoActivity"},
                {"60026", "{}", "com.jalvirex.onewayvideo.SmartVideoActivity"},
                {"60030", "{}", "com.jalvirex.account.v4.mobile.account.activitys.RecordVideoActivity"},
                {"60057", "{}", "com.jalvirex.fxc.tchatrecord.video.witness.TChatVideoRecordActivity"},
                {"60007", "{}", "com.jalvirex.fxc.open.base.tools.ActivityProxy"},
                {"60059", "{}", "com.jalvirex.fxc.tchatliveness.activity.TChatFaceLivenessActivity"},
                {"60013", "{\"imgType\":\"3\",\"isAppUpload\":0}", "com.jalvirex.account.v4.mobile.account.activitys.HeadShotActivity"},
                {"60013", "{\"imgType\":\"4\",\"isAppUpload\":0}", "com.jalvirex.account.v4.mobile.account.activitys.NewIdentityPhotoActivity"},
                {"60032", "{\"imgType\":\"4\"}", "com.jalvirex.account.v4.mobile.account.activitys.NewIdentityPhotoActivity"},
                {"60033", "{\"imgType\":\"4\"}", "com.jalvirex.mobile.account.idscaner.activity.TKIDScannerMainActivity"},
                {"60016", "{}", "com.jalvirex.mobile.account.idscaner.activity.TKBankScannerMainActivity"},
                {"60037", "{}", "com.jalvirex.account.v4.mobile.account.activitys.TKBankPhotoActivity"},
                {"60022", "{}", "com.jalvirex.account.v4.mobile.account.activitys.TKPureSignatureActivity"},
                {"60028", "{}", "com.jalvirex.account.v4.mobile.account.activitys.FacePhotoActivity"},
                {"50275", "{\"mediaUrl\":\"https://open.example/v.mp4\",\"title\":\"t\"}", "com.jalvirex.account.v4.android.ui.VideoPlayerActivity"},
                {"50270", "{\"content\":\"https://open.example/qr\",\"title\":\"QR\"}", "com.android.thinkive.codescan.QRCodeActivity"},
                {"50271", "{}", "com.android.thinkive.framework.message.PluginTempActivity"},
                {"60039", new JSONObject().put("videoAction", "0").put("videoParams", video).toString(), "com.example.zxjt108.ui.activity.VideosActivity"}, // last: the video SDK takes the screen
        };
        for (String[] job : jobs) {
            JSONObject answer = send(Integer.parseInt(job[0]), job[1]);
            assertEquals(job[0] + " " + answer, "0", answer.getString("error_no"));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(job[0], next);
            assertEquals(job[0], job[2], next.getComponent().getClassName());
        }
        // 50230 share hands the text to the system's share chooser
        assertEquals("0", send(50230, "{\"content\":\"c\",\"title\":\"t\",\"link\":\"https://open.example\","
                + "\"shareTypeList\":\"22\"}").getString("error_no"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    /** The script the page last got from native code (callMessage(...)). */
    private JSONObject lastPageMessage() throws Exception {
        String script = shadowOf((android.webkit.WebView) web.getView()).getLastEvaluatedJavascript();
        assertNotNull(script);
        return new JSONObject(script.substring("javascript:callMessage(".length(), script.length() - 1));
    }

    @Test
    public void pageMessagesAnswerThePageOrRefuse() throws Exception {
        // 60046: granted permissions are told to the page as 60047
        assertEquals("0", send(60046, "{\"permissions\":\"android.permission.CAMERA\"}").getString("error_no"));
        JSONObject granted = lastPageMessage();
        assertEquals(60047, granted.getInt("funcNo"));
        assertEquals("1", granted.getString("isGrant"));
        // 60049: which native abilities the page may use
        JSONObject abilities = send(60049, "{}").getJSONArray("results").getJSONObject(0);
        assertEquals("1", abilities.getString("canUseTChatLiveDetect"));
        // 60003: without the certificate licence no key pair is made
        assertEquals("-6000304", send(60003, "{\"rodam\":\"r\",\"key\":\"k\",\"userId\":\"u\"}").getString("error_no"));
        // 60044: an upload names files that exist
        assertEquals("-6004402", send(60044, "{\"urlAddress\":\"https://open.example/up\","
                + "\"files\":\"{\\\"front\\\":\\\"/no/such/file.jpg\\\"}\"}").getString("error_no"));
    }
}
