package com.jalvirex.fxc.tchatliveness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.view.MyWebView;
import com.jalvirex.account.v4.android.message.handler.Message60059;
import com.jalvirex.fxc.tchat.LocalJsonServer;
import com.jalvirex.fxc.tchatliveness.R;
import com.jalvirex.tchat.TChatSdk;
import com.xiaomi.jr.start.Touch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * TChat liveness (60059): the page's message opens the liveness screen, which applies for a video
 * line (15000018); a refusal ends in the error dialog and its confirm sends the failure back to
 * the page. com.jalvirex.tchat is instrumented so that the native library, which is not here,
 * answers its calls with 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jalvirex.tchat")
public class TChatFaceLivenessTest {

    @After
    public void release() {
        TChatSdk.getInstance().Release();
    }

    @Test
    public void refusedVideoLineShowsTheErrorAndSendsItToThePage() throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyWebView page = WebViewManager.getInstance().getNewWebView(host);
        try (LocalJsonServer server = new LocalJsonServer("{\"error_no\":\"-3\",\"error_info\":\"没有空闲的线路\"}")) {
            AppMessage message = new AppMessage(60059, new JSONObject().put("url", server.url())
                    .put("actionGroup", "blink|nod").put("requestParams", new JSONObject().put("user_id", "10086")));
            message.setWebView(page);
            assertEquals("1", new JSONObject(new Message60059().handlerMessage(host, message)).getString("error_no"));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(TChatFaceLivenessActivity.class.getName(), started.getComponent().getClassName());

            TChatFaceLivenessActivity liveness = Robolectric.buildActivity(TChatFaceLivenessActivity.class, started)
                    .setup().get();
            Dialog error = null;
            for (int i = 0; i < 600 && error == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                error = ShadowDialog.getLatestDialog();
            }
            JSONObject asked = server.requests.poll();
            assertEquals("15000018", asked.getString("funcNo"));
            assertEquals("10086", asked.getString("user_id"));
            assertEquals("[-3]没有空闲的线路",
                    ((TextView) error.findViewById(R.id.dialog_content)).getText().toString());

            Touch.tap(error.findViewById(R.id.btn_left));
            assertTrue(liveness.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            String script = shadowOf((android.webkit.WebView) page.getView()).getLastEvaluatedJavascript();
            JSONObject result = new JSONObject(script.substring("javascript:callMessage(".length(), script.length() - 1));
            assertEquals(60060, result.getInt("funcNo"));
            assertEquals(-8, result.getInt("error_no"));
        }
    }

    @Test
    public void severalFacesBeforeTheFirstPassDoNotCountTowardsTheLimit() throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TChatFaceLivenessActivity.class)
                .putExtra("url", "http://127.0.0.1:9/").putExtra("actionGroup", "0");
        TChatFaceLivenessActivity liveness = Robolectric.buildActivity(TChatFaceLivenessActivity.class, intent)
                .setup().get();
        for (int i = 0; i < 5; i++) {
            liveness.onFaceMoreThanOne("请保持只有一人在框内");
        }
        liveness.onFaceChecking("1", "1", "1");
        // the first of the five (maxFailureCountPerFaceDetect) allowed after the first pass
        liveness.onFaceMoreThanOne("请保持只有一人在框内");
        assertFalse(liveness.isFinishing());
    }
}
