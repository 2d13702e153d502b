package com.jalvirex.fxc.tchatrecord.video.witness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import com.jalvirex.account.v4.android.message.handler.Message60057;
import com.jalvirex.fxc.tchat.LocalJsonServer;
import com.jalvirex.fxc.tchatrecord.R;
import com.jalvirex.tchat.TChatSdk;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * TChat read-aloud recording (60057): the page's message opens the recording screen, which gets
 * its video server from the apply request (15000018) and connects to it; a refused connection
 * (what the native TChat library reports through TChatSdk.OnNotifyMessage) ends in the error
 * dialog, whose confirm sends the failure back to the page. com.jalvirex.tchat is instrumented so
 * that the native library, which is not here, answers its calls with 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jalvirex.tchat")
public class TChatVideoRecordTest {

    @Test
    public void videoServerRefusingTheConnectionEndsTheRecordingWithAnError() throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyWebView page = WebViewManager.getInstance().getNewWebView(host);
        try (LocalJsonServer server = new LocalJsonServer("{\"error_no\":\"0\",\"results\":[{"
                + "\"center_server_host\":\"127.0.0.1\",\"center_server_port\":\"8906\",\"login_id\":\"u1\","
                + "\"auth_key\":\"k\",\"sercurity_no\":\"12\",\"video_path\":\"/v\"}]}")) {
            AppMessage message = new AppMessage(60057, new JSONObject().put("url", server.url())
                    .put("prepareWords", "请准备").put("questionJson", "[]"));
            message.setWebView(page);
            assertEquals("1", new JSONObject(new Message60057().handlerMessage(host, message)).getString("error_no"));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(TChatVideoRecordActivity.class.getName(), started.getComponent().getClassName());

            TChatVideoRecordActivity record = Robolectric.buildActivity(TChatVideoRecordActivity.class, started)
                    .setup().get();
            for (int i = 0; i < 100 && server.requests.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("15000018", server.requests.poll().getString("funcNo"));
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowDialog.getLatestDialog());

            TChatSdk.getInstance().OnNotifyMessage(TChatSdk.BASE_CONNECT, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog error = ShadowDialog.getLatestDialog();
            assertEquals("视频连接失败，请退出重试!",
                    ((TextView) error.findViewById(R.id.dialog_content)).getText().toString());

            error.findViewById(R.id.btn_left).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(record.isFinishing());
            String script = shadowOf((android.webkit.WebView) page.getView()).getLastEvaluatedJavascript();
            JSONObject result = new JSONObject(script.substring("javascript:callMessage(".length(), script.length() - 1));
            assertEquals(60058, result.getInt("funcNo"));
            assertEquals(-3, result.getInt("error_no"));
        }
    }
}
