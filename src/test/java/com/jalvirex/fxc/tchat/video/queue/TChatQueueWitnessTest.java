package com.jalvirex.fxc.tchat.video.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.message.AppMessage;
import com.jalvirex.account.v4.android.message.handler.Message60005;
import com.jalvirex.fxc.tchat.LocalJsonServer;
import com.jalvirex.fxc.tchat.R;
import com.jalvirex.fxc.tchat.video.witness.TChatVideoWitnessActivity;
import com.jalvirex.fxc.tchat.video.witness.TChatVideoWitnessActivityNew;
import com.jalvirex.tchat.TChatSdk;
import com.xiaomi.jr.start.Touch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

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
        Intent started = witnessAsked(new JSONObject());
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

    /** The account page's ask for the video witness (60005) with these extra params: the screen that it starts. */
    private Intent witnessAsked(JSONObject params) throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppMessage message = new AppMessage(60005, params
                .put("url", server.url()).put("moduleName", "open").put("videoType", "0")
                .put("userId", "10086").put("userName", "张三").put("orgId", "3101"));
        message.setWebView(WebViewManager.getInstance().getNewWebView(host));

        String reply = new Message60005().handlerMessage(host, message);
        assertEquals("1", new JSONObject(reply).getString("error_no"));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }

    private static void assertShown(View view) {
        assertTrue(view + " " + view.getWidth() + "x" + view.getHeight(),
                view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void newQueueScreenShowsItsLoaderAndSeatWithNoneAheadAndTheWitnessItsHeadFrame() throws Exception {
        server.answers.add("{\"error_no\":\"0\",\"results\":[{\"staff_exist\":\"true\","
                + "\"queue_location\":\"0\",\"server_roomNo\":\"127.0.0.1:8906:7\"}]}");
        Intent started = witnessAsked(new JSONObject().put("isNewView", "0").put("isShowHeadRect", "1"));
        assertEquals(TChatQueueWitnessActivityNew.class.getName(), started.getComponent().getClassName());
        TChatQueueWitnessActivityNew queue = Robolectric.buildActivity(TChatQueueWitnessActivityNew.class, started)
                .setup().get();

        // none ahead: the room's address comes; the box shows the turning loader and the seat icon
        TextView notice = queue.findViewById(R.id.tv_witnessing_hint);
        for (long end = System.currentTimeMillis() + 10000; !notice.getText().toString().startsWith("正在进入视频房间")
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("正在进入视频房间，请稍候...", notice.getText().toString());
        assertShown(queue.findViewById(R.id.iv_video_loading));
        assertShown(queue.findViewById(R.id.tv_video_loading_seats));

        // the video server: connected, logged in, the agent enters the room
        TChatSdk.getInstance().OnNotifyMessage(TChatSdk.BASE_CONNECT, 1, 0);
        TChatSdk.getInstance().OnNotifyMessage(TChatSdk.BASE_LOGIN, 0, 0);
        TChatSdk.getInstance().OnNotifyMessage(TChatSdk.BASE_USERENTERROOM, 7, 1);
        shadowOf(Looper.getMainLooper()).idleFor(333, TimeUnit.MILLISECONDS);
        Intent witness = shadowOf(queue).getNextStartedActivity();
        assertEquals(TChatVideoWitnessActivityNew.class.getName(), witness.getComponent().getClassName());
        TChatVideoWitnessActivityNew video = Robolectric.buildActivity(TChatVideoWitnessActivityNew.class, witness)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(video.findViewById(R.id.iv_video_head_rect));
    }

    @Test
    public void backRightAfterTheRoomIsEnteredClosesTheQueueWithoutOpeningTheWitness() throws Exception {
        server.answers.add("{\"error_no\":\"0\",\"results\":[{\"staff_exist\":\"true\","
                + "\"queue_location\":\"0\",\"server_roomNo\":\"127.0.0.1:8906:7\"}]}");
        ActivityController<TChatQueueWitnessActivityNew> controller = Robolectric.buildActivity(
                TChatQueueWitnessActivityNew.class, witnessAsked(new JSONObject().put("isNewView", "0"))).setup();
        TChatQueueWitnessActivityNew queue = controller.get();
        TextView notice = queue.findViewById(R.id.tv_witnessing_hint);
        for (long end = System.currentTimeMillis() + 10000; !notice.getText().toString().startsWith("正在进入视频房间")
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TChatSdk.getInstance().OnNotifyMessage(TChatSdk.BASE_CONNECT, 1, 0);
        TChatSdk.getInstance().OnNotifyMessage(TChatSdk.BASE_LOGIN, 0, 0);
        TChatSdk.getInstance().OnNotifyMessage(TChatSdk.BASE_USERENTERROOM, 7, 1);

        // back within the 333 ms before the witness screen opens
        queue.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(333, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(queue).getNextStartedActivity());
    }

    @Test
    public void queueReplyWithoutALocationLeavesLaterPositionsShown() throws Exception {
        TChatQueueWitnessActivityNew queue = Robolectric.buildActivity(TChatQueueWitnessActivityNew.class,
                witnessAsked(new JSONObject().put("isNewView", "0"))).setup().get();
        queue.refreshQueueView(new JSONObject("{\"results\":[{\"staff_exist\":\"true\",\"queue_location\":\"\"}]}"));
        queue.refreshQueueView(new JSONObject("{\"results\":[{\"staff_exist\":\"true\",\"queue_location\":\"3\"}]}"));
        assertEquals("3", ((TextView) queue.findViewById(R.id.tv_video_loading_count)).getText().toString());

        TChatQueueWitnessActivity old = Robolectric.buildActivity(TChatQueueWitnessActivity.class,
                witnessAsked(new JSONObject())).setup().get();
        old.refreshQueueView(new JSONObject("{\"results\":[{\"staff_exist\":\"true\",\"queue_location\":\"\"}]}"));
        old.refreshQueueView(new JSONObject("{\"results\":[{\"staff_exist\":\"true\",\"queue_location\":\"3\"}]}"));
        assertEquals("您当前排在第3位", ((TextView) old.findViewById(R.id.fxc_kh_two_way_video_notice)).getText().toString());
    }

    /** The queue screen's hand-off once the agent (7) enters the room: the witness screen. */
    private TChatVideoWitnessActivity witnessScreen() throws Exception {
        TChatQueueWitnessActivity queue = Robolectric.buildActivity(TChatQueueWitnessActivity.class,
                witnessAsked(new JSONObject())).setup().get();
        TChatSdk.getInstance().OnNotifyMessage(TChatSdk.BASE_CONNECT, 1, 0);
        TChatSdk.getInstance().OnNotifyMessage(TChatSdk.BASE_LOGIN, 0, 0);
        TChatSdk.getInstance().OnNotifyMessage(TChatSdk.BASE_USERENTERROOM, 7, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(TChatVideoWitnessActivity.class,
                shadowOf(queue).getNextStartedActivity()).setup().get();
    }

    @Test
    public void agentsRejectWithoutACodeEndsTheWitness() throws Exception {
        TChatVideoWitnessActivity video = witnessScreen();
        byte[] reject = "reject".getBytes();
        TChatSdk.getInstance().OnTransBufferCallBack(7, reject, reject.length);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isFinishing());
    }

    @Test
    public void linkLostWhileAskingToLeaveReplacesTheQuestionAndItsConfirmLeaves() throws Exception {
        TChatVideoWitnessActivity video = witnessScreen();
        Touch.tap(video.findViewById(R.id.fxc_kh_two_way_hold_down));
        Dialog leave = ShadowDialog.getLatestDialog();
        TChatSdk.getInstance().OnNotifyMessage(TChatSdk.BASE_LINKCLOSE, 105, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog lost = ShadowDialog.getLatestDialog();
        assertEquals("网络连接异常,请退出重试!", ((TextView) lost.findViewById(R.id.dialog_content)).getText().toString());
        assertFalse(leave.isShowing());
        Touch.tap(lost.findViewById(R.id.btn_right));
        assertTrue(video.isFinishing());
    }
}
