package com.android.jalvirex.framework.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.jalvirex.framework.network.http.HttpRequestBean;
import com.android.thinkive.framework.cache.Cache;
import com.jalvirex.framework.support.network.TKRequestBean;
import com.android.thinkive.framework.JalvirexInitializer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Framework requests: HTTP to an address, and the error for a name the address files don't hold. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkServiceTest {

    /**
     * Sends one request and blocks until either callback fires. It returns the JSON answer or the
     * exception, and fails the test if neither arrives within 10 seconds.
     */
    private static Object request(RequestBean bean) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The listener may run on another thread. The latch's countDown/await pair makes the value
        // set there visible here.
        AtomicReference<Object> result = new AtomicReference<>();
        NetWorkService.getInstance().request(bean, new ResponseListener<org.json.JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                result.set(response);
                done.countDown();
            }

            @Override
            public void onErrorResponse(Exception exception) {
                result.set(exception);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void httpRequestPostsTheParametersAndHandsBackTheJsonAnswer() throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        AtomicReference<String> body = new AtomicReference<>();
        // Port 0 lets the system pick a free port. The socket is bound to loopback only, with a
        // backlog of one.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread serve = new Thread(() -> {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    int length = 0;
                    // Header lines are read up to the blank line that ends them. If the stream
                    // ends first, readLine gives null, and the server thread ends in the catch.
                    for (String line; !(line = in.readLine()).isEmpty(); ) {
                        // "content-length:" is 15 characters long, so substring(15) is the value.
                        // The header name is matched in any case.
                        if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                    }
                    char[] buf = new char[length];
                    // A single read may return fewer characters than asked for, so reading
                    // continues until the declared length is in. Content-Length counts bytes and
                    // this loop counts chars, so the two agree only for an ASCII body.
                    for (int n = 0; n < length; ) n += in.read(buf, n, length - n);
                    body.set(new String(buf));
                    byte[] answer = "{\"error_no\":\"0\",\"results\":[{\"a\":\"1\"}]}".getBytes(StandardCharsets.UTF_8);
                    OutputStream out = s.getOutputStream();
                    // An exact Content-Length plus Connection: close tells the client where the
                    // answer ends.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + answer.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(answer);
                    out.flush();
                } catch (Exception ignored) {
                }
            });
            serve.start();

            HttpRequestBean bean = new HttpRequestBean();
            bean.setUrlAddress("http://127.0.0.1:" + server.getLocalPort() + "/servlet/json");
            bean.getParam().put("funcno", "1000");
            Object answer = request(bean);

            assertEquals("0", ((JSONObject) answer).getString("error_no"));
            // The parameters arrive form-encoded in the body; the single parameter gives
            // "funcno=1000".
            assertEquals("funcno=1000", body.get());
            // The join is bounded, so a server thread stuck in accept or read cannot hang the
            // test.
            serve.join(5000);
        }
    }

    @Test
    public void namesWithoutAnAddressAnswerWithAnError() throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        RequestBean http = new RequestBean();
        http.setUrlName("NO_SUCH_SERVER");
        // For HTTP, a name with no address in the address files fails with
        // IllegalArgumentException.
        assertTrue(request(http) instanceof IllegalArgumentException);

        RequestBean socket = new RequestBean();
        socket.setUrlName("NO_SUCH_SOCKET");
        socket.setProtocolType(ProtocolType.SOCKET);
        // The same missing name over the socket protocol fails with the framework's own
        // SocketException.
        assertTrue(request(socket) instanceof com.android.thinkive.framework.network.socket.SocketException);
    }

    @Test
    public void cachedAnswerComesFirstThenTheUpdateIsRequested() throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        Cache.Entry entry = new Cache.Entry();
        entry.data = "{\"error_no\":\"0\",\"from\":\"cache\"}".getBytes(StandardCharsets.UTF_8);
        // ttl is an absolute time, here one minute from now, so the entry counts as fresh.
        entry.ttl = System.currentTimeMillis() + 60000;
        NetWorkService.getInstance().putCache("quote-list", entry, CacheType.MEMORYANDUPDATE);

        TKRequestBean bean = new TKRequestBean();
        // The unknown server name makes the follow-up update fail every time, which fixes the
        // second event.
        bean.setUrlName("NO_SUCH_SERVER");
        bean.setShouldCache(true);
        bean.setCacheKey("quote-list");
        bean.setCacheType(CacheType.MEMORYANDUPDATE);
        List<String> events = new ArrayList<>();
        NetWorkService.getInstance().request(bean, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                events.add(bean.getDataResource() + " " + response.optString("from"));
            }

            @Override
            public void onErrorResponse(Exception exception) {
                events.add("update failed");
            }
        });
        // The cached answer must come first, marked CACHE, and the failed update second. There is
        // no waiting, so both must have arrived before request returns.
        assertEquals(Arrays.asList("CACHE cache", "update failed"), events);
    }
}
