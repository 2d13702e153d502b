package com.android.jalvirex.framework.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.thinkive.framework.JalvirexInitializer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The route speed test: each address is probed on the speed path; the live one wins, the dead one fails. */
@RunWith(RobolectricTestRunner.class)
public class HttpSpeedRouterTest {

    @Test
    public void liveAddressAnswersAndDeadAddressFails() throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        ServerSocket live = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        ServerSocket dead = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        int deadPort = dead.getLocalPort();
        // Binding and then closing leaves a port with no listener, so the probe to it is refused.
        dead.close();
        List<String> paths = new CopyOnWriteArrayList<>();
        // The server accepts one connection only; just the live address's probe can land here.
        Thread server = new Thread(() -> {
            try (Socket s = live.accept()) {
                InputStream in = s.getInputStream();
                byte[] buf = new byte[1024];
                // The first read must hold the request line. Splitting on spaces gives the path,
                // so "GET /speed HTTP/1.1" yields "/speed".
                paths.add(new String(buf, 0, in.read(buf)).split(" ")[1]);
                OutputStream out = s.getOutputStream();
                // Content-Length 2 matches the two bytes of "ok".
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes());
                out.flush();
            } catch (Exception ignored) {
            }
        });
        server.start();

        String liveAddr = "http://127.0.0.1:" + live.getLocalPort();
        String deadAddr = "http://127.0.0.1:" + deadPort;
        // Callbacks come from the router's threads, so these lists must tolerate concurrent adds.
        List<String> events = new CopyOnWriteArrayList<>();
        // The latch counts one result per address, success or failure. onAllFailed does not count
        // down.
        CountDownLatch answered = new CountDownLatch(2);
        HttpSpeedRouter router = new HttpSpeedRouter(true);
        router.setSpeedPath("/speed");
        router.speedMultiAddress(new IOnHttpSpeedResultListener() {
            @Override public void onSuccess(String value) { events.add("ok " + value); answered.countDown(); }
            @Override public void onFailed(String value) { events.add("failed " + value); answered.countDown(); }
            @Override public void onAllFailed() { events.add("all failed"); }
            @Override public void onAllFinish() { }
        }, new ArrayList<>(Arrays.asList(liveAddr, deadAddr)));

        assertTrue(answered.await(10, TimeUnit.SECONDS));
        live.close();
        // Exactly two events means onAllFailed never fired, because one address answered.
        assertEquals(2, events.size());
        assertTrue(events.contains("ok " + liveAddr));
        assertTrue(events.contains("failed " + deadAddr));
        // The probe hits the address plus the speed path, and it is made once.
        assertEquals(Arrays.asList("/speed"), paths);
    }
}
