package com.danikula.videocache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.danikula.videocache.disk.FileCountDiskUsage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class HttpProxyCacheServerTest {
    private final byte[] video = new byte[50_000];
    private ServerSocket origin;
    private HttpProxyCacheServer proxy;

    @Before
    public void setUp() throws Exception {
        // A fixed seed, so every run serves the same 50,000 bytes.
        new Random(7).nextBytes(video);
        origin = new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"));
        Thread server = new Thread(() -> {
            while (!origin.isClosed()) {
                try (Socket socket = origin.accept()) {
                    // One read of up to 4096 bytes is taken as the whole request and dropped.
                    // Every request gets the full body, whatever its path or range.
                    socket.getInputStream().read(new byte[4096]);
                    OutputStream out = socket.getOutputStream();
                    // Content-Length and Connection: close let the proxy know where the body ends.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: video/mp4\r\nContent-Length: " + video.length
                            + "\r\nConnection: close\r\n\r\n").getBytes("utf-8"));
                    out.write(video);
                    out.flush();
                } catch (Exception ignored) {
                    // closed
                }
            }
        });
        // A daemon thread, so a blocked accept never keeps the JVM alive. Closing origin in
        // tearDown makes accept throw and the loop end.
        server.setDaemon(true);
        server.start();
        proxy = new HttpProxyCacheServer(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        proxy.shutdown();
        origin.close();
    }

    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void playsThroughTheProxyThenFromTheCacheFile() throws Exception {
        String videoUrl = "http://127.0.0.1:" + origin.getLocalPort() + "/clip.mp4";
        assertFalse(proxy.isCached(videoUrl));

        String proxyUrl = proxy.getProxyUrl(videoUrl);
        // Before caching, the URL handed out points at the local proxy, not the origin.
        assertTrue(proxyUrl.startsWith("http://127.0.0.1:"));
        assertArrayEquals(video, read(proxyUrl));

        // the proxy finishes writing the file after the last byte was sent
        for (int i = 0; i < 50 && !proxy.isCached(videoUrl); i++) {
            Thread.sleep(20);
        }
        assertTrue(proxy.isCached(videoUrl));
        File cached = proxy.getCacheFile(videoUrl);
        assertTrue(cached.getName().endsWith(".mp4"));
        assertEquals("file://" + cached.getPath(), proxy.getProxyUrl(videoUrl));
        assertArrayEquals(video, read(proxy.getProxyUrl(videoUrl)));
    }

    @Test
    public void diskUsageDeletesTheOldestFilesOverTheLimit() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "usage");
        dir.mkdirs();
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            files[i] = new File(dir, "f" + i);
            files[i].createNewFile();
            // Times of 1,000,000, 2,000,000 and 3,000,000 ms make f0 the oldest and f2 the newest
            // before the touch.
            files[i].setLastModified(1_000_000L * (i + 1));
        }
        // With a limit of 2 files, the touch gives f0 the newest time and then deletes the oldest
        // file to get back to 2.
        new FileCountDiskUsage(2).touch(files[0]);

        // touching f0 made it the newest, so f1 (now the oldest) goes
        assertTrue(files[0].exists());
        assertFalse(files[1].exists());
        assertTrue(files[2].exists());
    }
}
