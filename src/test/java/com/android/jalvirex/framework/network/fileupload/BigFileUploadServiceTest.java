package com.android.jalvirex.framework.network.fileupload;

import static org.junit.Assert.assertEquals;

import com.android.thinkive.framework.JalvirexInitializer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Block uploads to a server on this machine that asks for each next block and ends with -1 after the last. */
@RunWith(RobolectricTestRunner.class)
public class BigFileUploadServiceTest {
    private final List<Integer> sequences = new CopyOnWriteArrayList<>();
    private HttpServer server;

    static {
        // the JDK server otherwise holds each answer's body back for the client's delayed
        // acknowledgement, some 40 ms a block
        System.setProperty("sun.net.httpserver.nodelay", "true");
    }

    @After
    public void stop() {
        server.stop(0);
        BigFileUploadService.initBlockSize(1024 * 1024);
    }

    /** Starts the server for a file of the given number of blocks and returns its upload address. */
    private String serve(int blocks) throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/upload", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            Matcher m = Pattern.compile("name=\"sequenceNo\"\r\n\r\n(\\d+)").matcher(body);
            int seq = m.find() ? Integer.parseInt(m.group(1)) : 0;
            sequences.add(seq);
            byte[] answer = ("{\"code\":0,\"data\":{\"nextSequenceNo\":" + (seq < blocks ? seq + 1 : -1) + "}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    @Test
    public void sameContentUploadedAgainAfterCompletingStartsAtTheFirstBlock() throws Exception {
        String url = serve(2);
        BigFileUploadService.initBlockSize(1024);
        byte[] file = new byte[2048];

        LinkedBlockingQueue<FileUploadResp> done = new LinkedBlockingQueue<>();
        BigFileUploadService.getInstance().uploadFileData(url, file, "a.bin", done::add, null);
        assertEquals(-1, done.poll(10, TimeUnit.SECONDS).getNextSequenceNo());
        LinkedBlockingQueue<UploadProgressBean> progress = new LinkedBlockingQueue<>();
        BigFileUploadService.getInstance().uploadFileData(url, file, "a.bin", done::add, progress::add);
        assertEquals(-1, done.poll(10, TimeUnit.SECONDS).getNextSequenceNo());

        assertEquals(List.of(1, 2, 1, 2), sequences);
        assertEquals(0f, progress.poll().getProgress(), 0f);
    }

    @Test
    public void fileOfManySmallBlocksIsSentToTheLastBlock() throws Exception {
        // more blocks than a thread's stack holds when each block is one call deeper (some 1,700 here)
        int blocks = 2500;
        String url = serve(blocks);
        BigFileUploadService.initBlockSize(1024);
        byte[] file = new byte[1024 * blocks];

        LinkedBlockingQueue<FileUploadResp> done = new LinkedBlockingQueue<>();
        BigFileUploadService.getInstance().uploadFileData(url, file, "big.bin", done::add, null);

        assertEquals(-1, done.poll(120, TimeUnit.SECONDS).getNextSequenceNo());
        assertEquals(blocks, sequences.size());
    }
}
