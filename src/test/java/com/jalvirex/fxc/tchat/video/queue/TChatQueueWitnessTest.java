package com.jalvirex.fxc.tchat.video.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.message.AppMessage;
import com.jalvirex.account.v4.android.message.handler.Message60005;
import com.jalvirex.fxc.tchat.LocalJsonServer;
import com.jalvirex.fxc.tchat.R;
import com.jalvirex.fxc.tchat.video.witness.TChatVideoWitnessActivity;
import com.jalvirex.tchat.TChatSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The video witness queue (60005, TChat): the page's message opens the queue screen, and the
 * video server's notifications
 * (what the native TChat library sends through TChatSdk.OnNotifyMessage) lead on to the witness
 * screen. com.jalvirex.tchat is instrumented so that the native library, which is not here,
 * answers its calls with 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jalvirex.tchat")
public class TChatQueueWitnessTest {
    private LocalJsonServer server;

    @Before
    public void serveQueue() throws Exception {
        server = new LocalJsonServer("{\"error_no\":\"0\",\"results\":[{\"staff_exist\":\"false\"}]}");
    }

    @After
    public void stop() throws Exception {
        TChatSdk.getInstance().Release();
        server.close();
    }

    @Test
    public void queueScreenEntersTheRoomAndOpensTheWitnessWhenTheAgentComes() throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String url = server.url();
        AppMessage message = new AppMessage(60005, new JSONObject()
                .put("url", url).put("moduleName", "open").put("videoType", "0")
                .put("userId", "10086").put("userName", "张三").put("orgId", "3101"));
        message.setWebView(WebViewManager.getInstance().getNewWebView(host));

        String reply = new Message60005().handlerMessage(host, message);
        assertEquals("1", new JSONObject(reply).getString("error_no"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(TChatQueueWitnessActivity.class.getName(), started.getComponent().getClassName());

        TChatQueueWitnessActivity queue = Robolectric.buildActivity(TChatQueueWitnessActivity.class, started)
                .setup().get();
        TextView notice = queue.findViewById(R.id.fxc_kh_two_way_video_notice);
        assertEquals("正在请求视频见证...", notice.getText().toString());

        // the video server: connected, logged in, the agent enters the room
        TChatSdk.getInstance().OnNotifyMessage(TChatSdk.BASE_CONNECT, 1, 0);
        TChatSdk.getInstance().OnNotifyMessage(TChatSdk.BASE_LOGIN, 0, 0);
        TChatSdk.getInstance().OnNotifyMessage(TChatSdk.BASE_USERENTERROOM, 7, 1);
        shadowOf(Looper.getMainLooper()).idle();

        Intent witness = shadowOf(queue).getNextStartedActivity();
        assertEquals(TChatVideoWitnessActivity.class.getName(), witness.getComponent().getClassName());
        assertTrue(queue.isFinishing());
    }
}
