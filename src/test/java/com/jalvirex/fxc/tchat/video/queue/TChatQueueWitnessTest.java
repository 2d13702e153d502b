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
import com.jalvirex.fxc.tchat.R;
import com.jalvirex.fxc.tchat.video.witness.TChatVideoWitnessActivity;
import com.jalvirex.tchat.TChatSdk;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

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
 * The video witness queue (60005, TChat): the page's message opens the queue screen, the queue
 * server's answers move it from the position to the room, and the video server's notifications
 * (what the native TChat library sends through TChatSdk.OnNotifyMessage) lead on to the witness
 * screen. com.jalvirex.tchat is instrumented so that the native library, which is not here,
 * answers its calls with 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jalvirex.tchat")
public class TChatQueueWitnessTest {
    private ServerSocket server;
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

    @Before
    public void serveQueue() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread serve = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    int length = 0;
                    for (String line; !(line = in.readLine()).isEmpty(); ) {
                        if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                    }
                    char[] buf = new char[length];
                    for (int n = 0; n < length; ) n += in.read(buf, n, length - n);
                    requests.add(new String(buf));
                    String next = answers.poll();
                    byte[] answer = (next != null ? next : "{\"error_no\":\"0\",\"results\":[{\"staff_exist\":\"false\"}]}")
                            .getBytes(StandardCharsets.UTF_8);
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + answer.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(answer);
                    out.flush();
                } catch (Exception ignored) {
                }
            }
        });
        serve.setDaemon(true);
        serve.start();
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    private static String queueAnswer(String location, String roomNo) {
        return "{\"error_no\":\"0\",\"results\":[{\"staff_exist\":\"true\",\"queue_location\":\"" + location
                + "\",\"server_roomNo\":\"" + roomNo + "\"}]}";
    }

    /** Lets the timer, the request threads and the main looper run until the notice reads text. */
    private static void waitForNotice(TextView notice, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !text.equals(notice.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, notice.getText().toString());
    }

    @Test
    public void queueScreenShowsThePositionThenEntersTheRoomAndOpensTheWitness() throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/servlet/json";
        AppMessage message = new AppMessage(60005, new JSONObject()
                .put("url", url).put("moduleName", "open").put("videoType", "0")
                .put("userId", "10086").put("userName", "张三").put("orgId", "3101"));
        message.setWebView(WebViewManager.getInstance().getNewWebView(host));

        String reply = new Message60005().handlerMessage(host, message);
        assertEquals("1", new JSONObject(reply).getString("error_no"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(TChatQueueWitnessActivity.class.getName(), started.getComponent().getClassName());

        answers.add(queueAnswer("2", ""));
        answers.add(queueAnswer("0", "127.0.0.1:8906:12"));
        TChatQueueWitnessActivity queue = Robolectric.buildActivity(TChatQueueWitnessActivity.class, started)
                .setup().get();
        TextView notice = queue.findViewById(R.id.fxc_kh_two_way_video_notice);
        assertEquals("正在请求视频见证...", notice.getText().toString());

        waitForNotice(notice, "您当前排在第2位");
        JSONObject asked = new JSONObject();
        for (String pair : requests.poll().split("&")) {
            String[] kv = pair.split("=", 2);
            asked.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        assertEquals("501301", asked.getString("funcNo"));
        assertEquals("10086", asked.getString("user_id"));
        assertEquals("3101", asked.getString("branch_id"));

        waitForNotice(notice, "正在进入视频房间，请稍候~.~");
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
