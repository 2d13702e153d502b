package com.jalvirex.account.v4.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jalvirex.framework.activity.TkReaderActivity;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.network.NetWorkService;
import com.android.jalvirex.framework.network.ResponseListener;
import com.android.jalvirex.framework.network.http.HttpRequestBean;
import com.android.thinkive.framework.view.MyWebView;
import com.jalvirex.account.v4.mobile.account.activitys.FacePhotoActivity;
import com.jalvirex.account.v4.mobile.account.activitys.FacePhotoActivityLandscape;
import com.jalvirex.account.v4.mobile.account.activitys.HeadShotActivity;
import com.jalvirex.account.v4.mobile.account.activitys.TKPureSignatureActivity;
import com.jalvirex.fxc.anychat.activities.AnyChatApplyWitnessActivityNew;
import com.jalvirex.fxc.tchat.LocalJsonServer;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.idscaner.TkBankScannerActivity;
import com.jalvirex.mobile.account.idscaner.TkIDScannerActivity;
import com.jalvirex.mobile.account.idscaner.activity.TKBankScannerMainActivity;
import com.jalvirex.mobile.account.idscaner.activity.TKIDScannerMainActivity;
import com.pelrofen.idcardscan.sdk.ResultData;
import com.xiaomi.jr.feature.stock.StockAccountManager;
import com.xiaomi.jr.start.Touch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        JSONObject message = new JSONObject(params).put("funcNo", funcNo);
        message.put("moduleName", message.optString("moduleName", "open"));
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
                {"60005", "{\"url\":\"https://open.example/queue\",\"videoType\":\"0\"}", "com.jalvirex.fxc.tchat.video.queue.TChatQueueWitnessActivity"},
                {"60034", "{\"videoType\":\"1\",\"videoIp\":\"127.0.0.1\",\"videoPort\":8906,\"loginName\":\"u1\",\"roomId\":7}", "com.jalvirex.fxc.anychat.activities.AnyChatVideoWitnessCommonAct"},
                {"60034", "{\"videoType\":\"2\",\"videoIp\":\"127.0.0.1\",\"videoPort\":8906,\"loginName\":\"u1\",\"roomId\":7}", "com.jalvirex.fxc.tchat.video.witness.TChatVideoWitnessCommonAct"},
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
            // each screen is declared, but those of the plug-ins this build doesn't hold
            assertEquals(job[0], !job[0].matches("60026|60030"),
                    RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0) != null);
        }
        // 50230 share hands the text to the system's share chooser
        assertEquals("0", send(50230, "{\"content\":\"c\",\"title\":\"t\",\"link\":\"https://open.example\","
                + "\"shareTypeList\":\"22\"}").getString("error_no"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void pageOpenedByUrlComesBackAndTheAccountPageKeepsItsModule() throws Exception {
        assertEquals("0", send(50115, "{\"url\":\"https://open.example/help\",\"title\":\"Help\"}").getString("error_no"));
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OpenMainActivity.class.getName(), help.getComponent().getClassName());
        Robolectric.buildActivity(OpenMainActivity.class, help).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", send(60022, "{}").getString("error_no"));
        assertEquals(TKPureSignatureActivity.class.getName(), nextScreen());
    }

    /** Where a view lies on its window. */
    private static Rect onWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The scanner's scan line is shown and sweeps down over its frame. */
    private static void assertScanLineSweepsTheFrame(Activity scanner) {
        shadowOf(Looper.getMainLooper()).idle();
        View line = scanner.findViewById(R.id.scanline);
        Rect frame = onWindow(scanner.findViewById(R.id.fxc_kh_photograph_main_bg));
        assertTrue(line.isShown() && line.getWidth() > 0 && line.getHeight() > 0 && !frame.isEmpty());
        Animation sweep = line.getAnimation();
        if (!sweep.isInitialized()) { // as the line's first draw does
            View parent = (View) line.getParent();
            sweep.initialize(line.getWidth(), line.getHeight(), parent.getWidth(), parent.getHeight());
        }
        Transformation moved = new Transformation();
        float[] matrix = new float[9];
        float last = -1;
        for (int i = 0; i < 3; i++) {
            sweep.getTransformation(AnimationUtils.currentAnimationTimeMillis(), moved);
            moved.getMatrix().getValues(matrix);
            Rect drawn = onWindow(line);
            drawn.offset(0, (int) matrix[Matrix.MTRANS_Y]);
            assertTrue(drawn + " " + frame, frame.contains(drawn) && drawn.top > last);
            last = drawn.top;
            shadowOf(Looper.getMainLooper()).idleFor(900, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void cardScannersShowTheirScreensAndTheIdScannerOffersAPhotoOnTimeout() throws Exception {
        send(60033, "{\"imgType\":\"4\"}");
        Intent idMain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity idPage = Robolectric.buildActivity(TKIDScannerMainActivity.class, idMain).setup().get();
        Intent scan = shadowOf(idPage).getNextStartedActivityForResult().intent;
        Activity scanner = Robolectric.buildActivity(TkIDScannerActivity.class, scan).setup().get();
        assertScanLineSweepsTheFrame(scanner);
        View notice = scanner.findViewById(R.id.timeout_notice);
        assertEquals(View.GONE, notice.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(TkIDScannerActivity.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertTrue(((TextView) scanner.findViewById(R.id.continue_to_take)).getText().length() > 0);
        TextView continueScan = scanner.findViewById(R.id.continue_scan);
        assertTrue(continueScan.getText().length() > 0);
        Touch.tap(continueScan);
        assertEquals(View.GONE, notice.getVisibility());

        send(60016, "{}");
        Intent bankMain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity bankPage = Robolectric.buildActivity(TKBankScannerMainActivity.class, bankMain).setup().get();
        Intent bankScan = shadowOf(bankPage).getNextStartedActivityForResult().intent;
        Activity bank = Robolectric.buildActivity(TkBankScannerActivity.class, bankScan).setup().get();
        assertTrue(bank.findViewById(R.id.btn_takephoto) instanceof android.widget.Button);
        assertScanLineSweepsTheFrame(bank);
    }

    @Test
    public void anIdBackReadOnTheDeviceReachesThePageAsASuccess() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        send(60033, "{\"imgType\":\"5\"}");
        Intent idMain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity idPage = Robolectric.buildActivity(TKIDScannerMainActivity.class, idMain).setup().get();
        Intent scan = shadowOf(idPage).getNextStartedActivityForResult().intent;
        ResultData back = new ResultData();
        back.setIsFront(false);
        back.setIssueauthority("上海市公安局");
        back.setValidity("2015.05.23-2035.05.23");
        shadowOf(idPage).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("EXTRA_KEY_RESULT", back));
        Touch.tap(idPage.findViewById(R.id.fxc_kh_takephoto_btn_upload));
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject result = lastPageMessage();
        assertEquals(60050, result.getInt("funcNo"));
        assertEquals("0", result.getString("errorNo"));
        assertEquals("2035-05-23", result.getString("idendDate"));
    }

    @Test
    public void headShotIsSavedUnderTheConfiguredFolderAndSubmittedToThePage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        send(60013, "{\"imgType\":\"3\",\"isAppUpload\":0,\"userId\":\"u7\"}");
        HeadShotActivity shot = Robolectric.buildActivity(HeadShotActivity.class, shadowOf(
                RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shot.onMyJpegCallback(jpeg.toByteArray(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "jalvirex/open/u7_3.jpg").isFile());
        Touch.tap(shot.findViewById(R.id.fxc_kh_face_verify_submit_photo));
        String script = shadowOf((android.webkit.WebView) web.getView()).getLastEvaluatedJavascript();
        JSONObject result = new JSONObject(script.substring("javascript:callMessage(".length(), script.length() - 1));
        assertEquals(60050, result.getInt("funcNo"));
        assertTrue(result.getString("base64").startsWith("data:image/jpg;base64,"));
    }

    /** 60028 opens the face photo of its take type; the test makes the view's surface ready and taps the take button. */
    private Activity facePhotoShot(String takeType, Class<? extends Activity> screen) throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        send(60028, "{\"takeType\":\"" + takeType + "\"}");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity face = Robolectric.buildActivity(screen, started).setup().get();
        SurfaceView camera = face.findViewById(R.id.fxc_kh_face_photo_sv);
        for (SurfaceHolder.Callback callback : shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(camera.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the preview started: its container is fitted to it
        assertTrue(((View) camera.getParent()).getLayoutParams().height > 0);
        Touch.tap(face.findViewById(R.id.fxc_kh_face_photo_take));
        shadowOf(Looper.getMainLooper()).idle();
        return face;
    }

    @Test
    public void facePhotoOpensItsCameraAndShowsTheShotForReviewBeforeItIsSent() throws Exception {
        Activity face = facePhotoShot("0", FacePhotoActivity.class);
        ImageView preview = face.findViewById(R.id.face_photo_preview);
        preview.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, face.findViewById(R.id.face_photo_submit_lay).getVisibility());
        assertNotNull(preview.getDrawable());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void landscapeFacePhotoShowsTheShotWithItsRetakeAndSubmitButtons() throws Exception {
        Activity face = facePhotoShot("1", FacePhotoActivityLandscape.class);
        View submitLay = face.findViewById(R.id.face_photo_submit_lay);
        assertEquals(View.VISIBLE, submitLay.getVisibility());
        View root = face.getWindow().getDecorView();
        for (int border : new int[]{R.id.iv_kh_border1, R.id.iv_kh_border2, R.id.iv_kh_border3, R.id.iv_kh_border4}) {
            // the frame's corners, over the shot and clear of its buttons
            Rect corner = onWindow(face.findViewById(border));
            assertTrue(corner.toString(), face.findViewById(border).isShown() && !corner.isEmpty()
                    && new Rect(0, 0, root.getWidth(), root.getHeight()).contains(corner));
            for (int id : new int[]{R.id.fxc_kh_face_photo_reload, R.id.fxc_kh_face_photo_submit}) {
                assertTrue(!Rect.intersects(corner, onWindow(submitLay.findViewById(id))));
            }
        }
        for (int id : new int[]{R.id.fxc_kh_face_photo_reload, R.id.fxc_kh_face_photo_submit}) {
            TextView button = submitLay.findViewById(id);
            assertTrue(button.getText().length() > 0);
        }
        assertEquals(View.GONE, face.findViewById(R.id.fxc_kh_face_photo_take).getVisibility());
    }

    /** The link of the error page's asset that holds the marker, resolved against the page shown. */
    private static String errorLink(String shown, String marker) throws Exception {
        String page = new String(RuntimeEnvironment.getApplication().getAssets()
                .open("open_sdk/errorview/404.html").readAllBytes(), StandardCharsets.UTF_8);
        Matcher link = Pattern.compile("href=\"([^\"]*" + marker + "[^\"]*)\"").matcher(page);
        assertTrue(marker, link.find());
        return URI.create(shown).resolve(link.group(1)).toString();
    }

    @Test
    public void aFailedPageShowsTheErrorPageWhoseLinksReloadItAndCloseTheScreen() throws Exception {
        android.webkit.WebView view = (android.webkit.WebView) web.getView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "host not found", url);
        String shown = shadowOf(view).getLastLoadedUrl();
        assertTrue(shown, shown.startsWith("file:///android_asset/open_sdk/errorview/404.html?paddingTop="));

        // retry loads the account page again; back closes the screen
        assertTrue(client.shouldOverrideUrlLoading(view, errorLink(shown, "fxc_kh_error_reload")));
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(url + "?tk_moduleName=open"));
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "host not found", url);
        assertTrue(client.shouldOverrideUrlLoading(view, errorLink(shadowOf(view).getLastLoadedUrl(), "fxc_kh_error_back")));
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitOpenClosesTheAccountPage() throws Exception {
        assertEquals("0", send(50101, "{\"moduleName\":\"exit_open\"}").getString("error_no"));
        assertTrue(main.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anyChatVideoQueueOpensItsWitnessScreen() throws Exception {
        send(60005, "{\"url\":\"https://open.example/queue\",\"videoType\":\"1\",\"isNewView\":\"0\"}");
        Intent queue = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AnyChatApplyWitnessActivityNew.class.getName(), queue.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(AnyChatApplyWitnessActivityNew.class, queue).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.tv_witnessing_hint)).getText().length() > 0);
        // the queue box, tinted with the page's colour, is drawn; the count in that colour reads on it
        View box = screen.findViewById(R.id.rl_queue_state);
        View root = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        int[] at = new int[2];
        box.getLocationInWindow(at);
        double fill = Color.luminance(shot.getPixel(at[0] + box.getWidth() / 2, at[1] + box.getHeight() / 2));
        int color = ((TextView) screen.findViewById(R.id.tv_video_loading_count)).getCurrentTextColor();
        double count = Color.luminance(color);
        assertTrue(fill + " " + count, (Math.max(fill, count) + 0.05) / (Math.min(fill, count) + 0.05) >= 3);
        // in it the turning loader and the seat icon, in the page's colour
        for (int id : new int[]{R.id.iv_video_loading, R.id.tv_video_loading_seats}) {
            Rect icon = onWindow(screen.findViewById(id));
            assertTrue(screen.findViewById(id).isShown() && !icon.isEmpty());
            assertEquals(Integer.toHexString(shot.getPixel(icon.centerX(), icon.centerY())), color, shot.getPixel(icon.centerX(), icon.centerY()));
        }
        assertNotNull(screen.findViewById(R.id.iv_video_loading).getAnimation());
    }

    @Test
    public void serversAreFoundByNameAndOneIsPointedAtThisMachine() throws Exception {
        // the start's speed-test route picks the room and the address of each server name
        for (long end = System.currentTimeMillis() + 10000; ConfigManager.getInstance().getCurrentRoom() == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        assertEquals("http://localhost", send(50112, "{\"serverName\":\"HTTP_SERVER\"}")
                .getJSONArray("results").getJSONObject(0).getString("url"));
        assertEquals("localhost:9000", send(50112, "{\"serverName\":\"SOCKET_SERVER\"}")
                .getJSONArray("results").getJSONObject(0).getString("url"));
        try (LocalJsonServer server = new LocalJsonServer("{\"error_no\":\"0\",\"results\":[]}")) {
            ConfigManager.getInstance().getAddressConfigBean("HTTP_SERVER").setPriorityValue(server.url());
            HttpRequestBean request = new HttpRequestBean();
            request.setUrlName("HTTP_SERVER");
            request.getParam().put("funcno", "1000");
            CompletableFuture<JSONObject> answer = new CompletableFuture<>();
            NetWorkService.getInstance().request(request, new ResponseListener<JSONObject>() {
                @Override public void onResponse(JSONObject response) { answer.complete(response); }
                @Override public void onErrorResponse(Exception e) { answer.completeExceptionally(e); }
            });
            assertEquals("0", answer.get(30, TimeUnit.SECONDS).getString("error_no"));
            assertEquals("1000", server.requests.poll(5, TimeUnit.SECONDS).getString("funcno"));
        }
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

    @Test
    public void documentMessageDownloadsTheFileAndOpensTheReader() throws Exception {
        byte[] document = "%PDF-1.4 agreement".getBytes(StandardCharsets.UTF_8);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread serve = new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + document.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(document);
                } catch (Exception ignored) {
                }
            });
            serve.start();
            String doc = "http://127.0.0.1:" + server.getLocalPort() + "/agreement-" + PAGES.get() + ".pdf";
            assertEquals("0", send(50240, new JSONObject().put("url", doc).put("title", "Agreement").toString())
                    .getString("error_no"));
            // the download runs on the download manager's thread; its end opens the reader
            Intent reader = null;
            for (long end = System.currentTimeMillis() + 30000; reader == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (reader == null) {
                    Thread.sleep(20);
                }
            }
            assertNotNull(reader);
            assertEquals(TkReaderActivity.class.getName(), reader.getComponent().getClassName());
            assertEquals("Agreement", reader.getStringExtra("title"));
            serve.join(5000);
        }
    }

    @Test
    public void uploadMessagePostsThePagesFileToItsAddress() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "front.jpg");
        Files.write(photo.toPath(), "front-photo".getBytes(StandardCharsets.US_ASCII));
        try (LocalJsonServer server = new LocalJsonServer("{\"error_no\":\"0\",\"results\":[]}")) {
            JSONObject upload = new JSONObject().put("urlAddress", server.url())
                    .put("files", new JSONObject().put("front", photo.getPath()).toString())
                    .put("params", new JSONObject().put("kind", "idcard").toString());
            assertEquals("0", send(60044, upload.toString()).getString("error_no"));
            // the upload runs on the framework's HTTP thread: the server takes the request
            JSONObject received = server.requests.poll(30, TimeUnit.SECONDS);
            assertNotNull(received);
            String body = received.toString();
            assertTrue(body, body.contains("front-photo") && body.contains("idcard"));
        }
    }

    @Test
    public void pickedImageGoesUpAndThePageHearsItsAddress() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        Files.write(photo.toPath(), "picked-photo".getBytes(StandardCharsets.US_ASCII));
        try (LocalJsonServer server = new LocalJsonServer("{\"error_no\":\"0\",\"picurl\":\"https://img.example/1.png\"}")) {
            // 50273 from the album, with no paramExt: the selector hands back the picked image
            send(50273, new JSONObject().put("mode", "1").put("serverAddr", server.url()).toString());
            Intent selector = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            shadowOf(main).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath())
                    .putExtra("serverAddr", server.url()).putExtra("fileName", "image50273"));
            JSONObject received = server.requests.poll(30, TimeUnit.SECONDS);
            assertTrue(String.valueOf(received), received != null && received.toString().contains("picked-photo"));
            String script = null;
            for (long end = System.currentTimeMillis() + 10000; (script == null || !script.contains("50274"))
                    && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                script = shadowOf((android.webkit.WebView) web.getView()).getLastEvaluatedJavascript();
            }
            JSONObject told = lastPageMessage();
            assertEquals(50274, told.getInt("funcNo"));
            assertEquals("0", told.getString("error_no"));
            assertEquals("https://img.example/1.png", told.getJSONObject("paramExt").getString("picurl"));
        }
    }
}
