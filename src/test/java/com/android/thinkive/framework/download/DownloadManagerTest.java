package com.android.thinkive.framework.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.jalvirex.framework.util.FileUtil;
import com.android.thinkive.framework.JalvirexInitializer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The framework download: a file comes down, the listener hears start and finish, a second start uses the cached file. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Test
    public void downloadsOnceAndThenOpensTheCachedFile() throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        byte[] content = "%PDF-1.4 document".getBytes(StandardCharsets.UTF_8);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread serve = new Thread(() -> {
                try (Socket s = server.accept()) {
                    // One read consumes the request without parsing it; the request is expected to
                    // fit in 4096 bytes.
                    s.getInputStream().read(new byte[4096]);
                    OutputStream out = s.getOutputStream();
                    // Content-Length lets the client tell a complete file from a cut-off one.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + content.length + "\r\nConnection: close\r\n\r\n")
                            .getBytes(StandardCharsets.UTF_8));
                    out.write(content);
                    out.flush();
                } catch (Exception ignored) {
                }
            });
            serve.start();

            String url = "http://127.0.0.1:" + server.getLocalPort() + "/doc.pdf";
            List<String> events = new ArrayList<>();
            DownloadListener listener = new DownloadListener() {
                @Override public void onDownloadStarted(DownloadItemBean item) { events.add("started"); }
                @Override public void onProgressUpdate(DownloadItemBean item) { }
                @Override public void onDownLoadFinished(DownloadItemBean item) { events.add("finished"); }
                @Override public void onDownloadFailed(DownloadItemBean item, String msg) { events.add("failed " + msg); }
                @Override public void onDownloadCanceled(DownloadItemBean item) { events.add("canceled"); }
                @Override public void onDownloadPaused(DownloadItemBean item) { }
                @Override public void onDownloadResumed(DownloadItemBean item) { }
            };
            // Item state is read back below through DownloadManager.getInstance(), not through
            // this instance.
            DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication());
            manager.startDownloadTask(url, listener, false);
            // Polls for up to 10 seconds. Idling the main looper lets posted listener callbacks
            // run, and the sleep leaves time for the download thread.
            long end = System.currentTimeMillis() + 10000;
            while (!events.contains("finished") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Exactly started then finished: no failure or cancel event may appear in between.
            assertEquals("[started, finished]", events.toString());
            DownloadItemBean item = DownloadManager.getInstance().getDownloadItemInfo(url);
            assertEquals(DownloadStatus.STATUS_FINISHED, item.getStatus());
            assertEquals("%PDF-1.4 document", FileUtil.readFileString(item.getSavePath()));

            // the server is gone: a second start must come from the cached file
            serve.join(5000);
            // Only events from the second start are checked.
            events.clear();
            manager.startDownloadTask(url, listener, false);
            // One idle with no polling: the cached file must be reported finished without any
            // download.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(events.toString(), events.contains("finished"));
        }
    }
}
