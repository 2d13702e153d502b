package com.android.thinkive.framework.network.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.jalvirex.framework.network.socket.SocketType;
import com.android.jalvirex.framework.util.ArrayUtil;
import com.android.jalvirex.framework.util.ByteUtil;
import com.android.thinkive.framework.JalvirexInitializer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A trade socket request: the "TD" packet goes out, the answer with the same flow number comes back. */
@RunWith(RobolectricTestRunner.class)
public class ConnectManagerTest {

    /** Answers one trade packet: reads its data length (offset 7) and flow number (offset 21). */
    private static void answerOneTradePacket(Socket s, AtomicReference<String> requestBody) throws Exception {
        InputStream in = s.getInputStream();
        byte[] buf = new byte[4096];
        int n = 0;
        long end = System.currentTimeMillis() + 5000;
        int dataLen = -1;
        while (System.currentTimeMillis() < end) {
            n += in.read(buf, n, buf.length - n);
            if (n >= 25) {
                dataLen = ByteUtil.bytesToInt(ArrayUtil.cutArray(buf, 7, 11));
                Thread.sleep(100);
                if (in.available() == 0) break;
            }
        }
        int flowNo = ByteUtil.bytesToInt(ArrayUtil.cutArray(buf, 21, 25));
        int funcNo = ByteUtil.bytesToInt(ArrayUtil.cutArray(buf, 17, 21));
        requestBody.set(new String(buf, n - dataLen, dataLen, "GBK"));

        byte[] body = "{\"error_no\":\"0\",\"results\":[{\"answer\":\"ok\"}]}".getBytes("GBK");
        byte[] header = new byte[35];
        header[0] = 'T';
        header[1] = 'D';
        header[4] = 0;
        System.arraycopy(ByteUtil.intToBytes(body.length), 0, header, 5, 4);
        System.arraycopy(ByteUtil.intToBytes(body.length), 0, header, 9, 4);
        System.arraycopy(ByteUtil.intToBytes(funcNo), 0, header, 15, 4);
        System.arraycopy(ByteUtil.intToBytes(flowNo), 0, header, 19, 4);
        OutputStream out = s.getOutputStream();
        out.write(ArrayUtil.addArray(header, body));
        out.flush();
    }

    @Test
    public void tradeRequestGetsTheAnswerWithItsFlowNumber() throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        AtomicReference<String> requestBody = new AtomicReference<>();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread serve = new Thread(() -> {
                try (Socket s = server.accept()) {
                    answerOneTradePacket(s, requestBody);
                    Thread.sleep(500);
                } catch (Exception ignored) {
                }
            });
            serve.start();

            ConnectManager manager = new ConnectManager(RuntimeEnvironment.getApplication(), SocketType.TRADE, "0");
            CountDownLatch done = new CountDownLatch(1);
            AtomicReference<Object> answer = new AtomicReference<>();
            SocketRequestBean request = new SocketRequestBean();
            request.setSocketType(SocketType.TRADE);
            request.setSequence(77);
            request.getParam().put("funcno", "300100");
            request.setListener(new SocketResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    answer.set(response);
                    done.countDown();
                }

                @Override
                public void onErrorResponse(SocketException exception) {
                    answer.set(exception);
                    done.countDown();
                }
            });
            manager.addRequest(request);
            new Thread(() -> manager.connect(false, "127.0.0.1", server.getLocalPort())).start();

            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertTrue(String.valueOf(answer.get()), answer.get() instanceof JSONObject);
            assertEquals("ok", ((JSONObject) answer.get()).getJSONArray("results").getJSONObject(0).getString("answer"));
            assertEquals("300100", new JSONObject(requestBody.get()).getString("funcno"));
            manager.release();
            serve.join(5000);
        }
    }

    @Test
    public void aRequestThatMakesNoPacketLeavesTheSentOneAwaitingItsAnswer() throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        OutputStream out = new ByteArrayOutputStream();
        ConnectManager manager = new ConnectManager(RuntimeEnvironment.getApplication(), SocketType.TRADE, "0") {
            @Override
            public OutputStream getOutputStream() {
                return out;
            }
        };
        SocketRequestBean sent = new SocketRequestBean();
        sent.setSocketType(SocketType.TRADE);
        sent.setSequence(77);
        sent.getParam().put("funcno", "300100");
        SocketRequestBean typeless = new SocketRequestBean(); // no socket type, so no packet
        CountDownLatch failed = new CountDownLatch(1);
        typeless.setListener(new SocketResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
            }

            @Override
            public void onErrorResponse(SocketException exception) {
                failed.countDown();
            }
        });
        SocketRequest requestThread = new SocketRequest(manager);
        requestThread.start();
        manager.getRequestQueue().offer(sent);
        manager.getRequestQueue().offer(typeless);

        assertTrue(failed.await(5, TimeUnit.SECONDS));
        assertSame(sent, manager.getRequest(77));
        requestThread.quit();
    }
}
