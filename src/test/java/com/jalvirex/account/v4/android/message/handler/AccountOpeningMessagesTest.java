package com.jalvirex.account.v4.android.message.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.view.MyWebView;
import com.jalvirex.account.v4.android.ui.VideoPlayerActivity;
import com.jalvirex.account.v4.android.widget.signaturepad.SignaturePad;
import com.jalvirex.account.v4.mobile.account.activitys.TKPureSignatureActivity;
import com.jalvirex.mobile.account.R;
import com.xiaomi.jr.start.Touch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The native jobs the account-opening pages ask for by message number (the handlers that
 * OpenWebFragment.onMessageReceive picks by number): the answer, the screen each one opens and
 * the result it sends back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountOpeningMessagesTest {
    private Activity host;
    private MyWebView page;

    @Before
    public void start() {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        page = WebViewManager.getInstance().getNewWebView(host);
    }

    private AppMessage message(int id, String content) throws Exception {
        AppMessage msg = new AppMessage(id, new JSONObject(content));
        msg.setWebView(page);
        return msg;
    }

    /** The script the handler ran in the page (callMessage(...)), as X5 hands it to the system web view. */
    private String lastScript() {
        View inner = page.getView();
        return shadowOf((android.webkit.WebView) inner).getLastEvaluatedJavascript();
    }

    @Test
    public void signatureOpensThePadAndSendsTheDrawingBackAs60061() throws Exception {
        String reply = new Message60022().handlerMessage(host, message(60022, "{\"showInfo\":\"请签名\"}"));
        assertEquals("1", new JSONObject(reply).getString("error_no"));

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(TKPureSignatureActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<TKPureSignatureActivity> controller =
                Robolectric.buildActivity(TKPureSignatureActivity.class, started).setup();
        TKPureSignatureActivity pad = controller.get();
        SignaturePad signature = pad.findViewById(R.id.signature_pad);
        signature.layout(0, 0, 300, 200);

        // completing an empty pad keeps the page open
        Touch.tap(pad.findViewById(R.id.btn_signature_complete));
        assertFalse(pad.isFinishing());

        long t = SystemClock.uptimeMillis();
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 120, 80, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 150, 0));
        Touch.tap(pad.findViewById(R.id.btn_signature_complete));

        assertTrue(pad.isFinishing());
        String script = lastScript();
        assertTrue(script, script.startsWith("javascript:callMessage("));
        JSONObject result = new JSONObject(script.substring("javascript:callMessage(".length(), script.length() - 1));
        assertEquals(60061, result.getInt("funcNo"));
        assertTrue(result.getString("signatureBase64").startsWith("data:image/jpg;base64,/9j/"));
    }

    @Test
    public void keyPairNeedsItsFieldsAndTheLicenceIsRefused() throws Exception {
        assertEquals("-6000301", new JSONObject(new Message60003().handlerMessage(host,
                message(60003, "{\"key\":\"k\",\"userId\":\"u\"}"))).getString("error_no"));
        assertEquals("-6000303", new JSONObject(new Message60003().handlerMessage(host,
                message(60003, "{\"rodam\":\"r\",\"key\":\"k\"}"))).getString("error_no"));
        // no licence key exists: the certificate manager is never granted
        JSONObject refused = new JSONObject(new Message60003().handlerMessage(host,
                message(60003, "{\"rodam\":\"r\",\"key\":\"k\",\"userId\":\"u\"}")));
        assertEquals("-6000304", refused.getString("error_no"));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void videoPlayerOpensWithTheAddressAndNeedsOne() throws Exception {
        JSONObject missing = new JSONObject(new Message50275().handlerMessage(host,
                message(50275, "{\"title\":\"风险揭示\"}")));
        assertEquals("-5027501", missing.getString("error_no"));

        new Message50275().handlerMessage(host,
                message(50275, "{\"title\":\"风险揭示\",\"mediaUrl\":\"https://example.com/v.mp4\"}"));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.com/v.mp4", started.getStringExtra("mediaUrl"));
        assertEquals(1, started.getIntExtra("isAutoClose", 0));
        assertNotNull(started.getStringExtra("callbackId"));

        // the player: its title bar and loading line lie over the video, and back closes it
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
        int height = player.getWindow().getDecorView().getHeight();
        for (int id : new int[]{R.id.video_title_bar, R.id.progressBar}) {
            View bar = player.findViewById(id);
            assertTrue(bar + " " + bar.getHeight(), bar.isShown() && bar.getHeight() > 0 && bar.getHeight() < height / 8);
        }
        Touch.tap(player.findViewById(R.id.back));
        assertTrue(player.isFinishing());
    }

    @Test
    public void locationAnswersAs60056WithTheDevicePosition() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        LocationManager manager = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(31.23);
        position.setLongitude(121.47);
        position.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(position);

        new Message60010().handlerMessage(host, message(60010, "{}"));

        JSONObject result = locationAnswer();
        assertEquals(60056, result.getInt("funcNo"));
        assertEquals("0", result.getString("errorNo"));
        assertEquals("31.23", result.getString("lat"));
        assertEquals("121.47", result.getString("lon"));
    }

    /** The page's 60056 answer, once the address lookup has ended on its own thread. */
    private JSONObject locationAnswer() throws Exception {
        for (int i = 0; i < 500 && (lastScript() == null || !lastScript().contains("60056")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String script = lastScript();
        return new JSONObject(script.substring("javascript:callMessage(".length(), script.length() - 1));
    }

    /** A geocoder that answers Shanghai and keeps the thread that asked it. */
    @Implements(Geocoder.class)
    public static class RecordingGeocoder {
        static Thread asker;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            asker = Thread.currentThread();
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("上海市");
            address.setLocality("上海市");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = RecordingGeocoder.class)
    public void locationUpdateLooksUpItsAddressOffTheMainThread() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        LocationManager manager = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        new Message60010().handlerMessage(host, message(60010, "{}"));

        // no last position: the fix comes as an update on the main looper
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(31.23);
        position.setLongitude(121.47);
        position.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(position);

        JSONObject result = locationAnswer();
        assertNotNull(RecordingGeocoder.asker);
        assertNotSame(Looper.getMainLooper().getThread(), RecordingGeocoder.asker);
        assertEquals("上海市|上海市|31.23", result.getString("province") + "|" + result.getString("city") + "|"
                + result.getString("lat"));
    }

    private static Button button(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void videoWitnessNeedsItsServerAndReportsTheFailedConnectionAs60051() throws Exception {
        JSONObject noPort = new JSONObject(new Message60034("open").handlerMessage(host,
                message(60034, "{\"moduleName\":\"open\",\"videoType\":\"1\",\"videoIp\":\"127.0.0.1\"}")));
        assertEquals("-60005", noPort.getString("error_no"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        new Message60034("open").handlerMessage(host, message(60034,
                "{\"moduleName\":\"open\",\"videoType\":\"1\",\"videoIp\":\"127.0.0.1\",\"videoPort\":8906,"
                        + "\"loginName\":\"u1\",\"roomId\":7}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals("com.jalvirex.fxc.anychat.activities.AnyChatVideoWitnessCommonAct",
                started.getComponent().getClassName());
        assertEquals(8906, started.getIntExtra("videoPort", 0));

        // the AnyChat stand-in has no server: the connection fails and the page is told on exit
        Activity witness = Robolectric.buildActivity(
                com.jalvirex.fxc.anychat.activities.AnyChatVideoWitnessCommonAct.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // while it connects, its loader turns over the video
        View loading = witness.findViewById(R.id.iv_video_loading);
        assertTrue(loading.isShown() && loading.getWidth() > 0 && loading.getHeight() > 0 && loading.getAnimation() != null);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertNotNull(failed);
        Touch.tap(button(failed.getWindow().getDecorView(), "确定"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(witness.isFinishing());
        String script = lastScript();
        JSONObject result = new JSONObject(script.substring("javascript:callMessage(".length(), script.length() - 1));
        assertEquals(60051, result.getInt("funcNo"));
        assertEquals("app:10002", result.getString("message"));
    }
}
