package com.syvonix.lib.applet.api;

import com.syvonix.lib.applet.modules.common.CommonKt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.ValueCallback;

import com.syvonix.lib.applet.api.debug.SetEnableDebugApi;
import com.syvonix.lib.applet.api.network.DownloadModule;
import com.syvonix.lib.applet.api.network.RequestModule;
import com.syvonix.lib.applet.api.network.UploadModule;
import com.syvonix.lib.applet.api.tcp.TCPSocketModule;
import com.syvonix.lib.applet.api.udp.UDPSocketModule;
import com.syvonix.lib.applet.api.websocket.WebSocketModule;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.interfaces.IBridge;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.ipc.ApiCallback;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;
import com.syvonix.lib.applet.ipc.IFinAppCallback;
import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.model.Event;
import com.syvonix.lib.applet.modules.applet_debug.AppletDebugManager;
import com.syvonix.lib.applet.rest.model.AppRuntimeDomain;
import com.syvonix.lib.applet.rest.model.Domain;
import com.syvonix.lib.applet.rest.model.ServiceDomain;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * APIs run on the applet screen: network (request, download/upload, UDP, TCP, WebSocket), whose answers and
 * socket events reach the service, and the debug switch.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityApisTest {

    /** The applet screen; events for the service JS are recorded where they leave it. */
    public static class HomeActivity extends FinAppHomeActivity {
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void serviceSubscribeCallbackHandler(String event, String params, int viewId, ValueCallback<String> cb) {
            events.add(event + " " + params);
        }
    }

    private final Object[] last = new Object[2];
    private final ICallback callback = new ICallback() {
        @Override public void onSuccess(JSONObject result) { last[0] = "ok"; last[1] = result; }
        @Override public void onFail(JSONObject result) { last[0] = "fail"; last[1] = result; }
        @Override public void onFail() { last[0] = "fail"; last[1] = null; }
        @Override public void onCancel() { }
        @Override public void startActivityForResult(Intent intent, int requestCode) { }
    };

    private final List<String> finished = new CopyOnWriteArrayList<>();
    private ActivityController<HomeActivity> controller;

    private HomeActivity activity() {
        // the main process's server the applet screen binds to
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setPackage(app.getPackageName()).setAction(app.getPackageName() + ".action.APP_AIDL_SERVER"),
                new ComponentName(app, "AppletAidlServer"), new IFinAppAidlServer.Stub() {
                    @Override public void registerCallback(IFinAppCallback callback) { }
                    @Override public void unregisterCallback(IFinAppCallback callback) { }
                    @Override public Map getActivityTransitionAnim() { return new HashMap<>(); }
                    @Override public void navigateToApp(String appId, String startParams, String fromAppId, ApiCallback callback) { }
                    @Override public void navigateToApp(String apiServer, String appId, String startParams, String fromAppId, ApiCallback callback) { }
                    @Override public void navigateBackApp(String appId, String extraData, String fromAppId) { }
                    @Override public void navigateToAppWithInfo(String appId, String info) { }
                    @Override public void finishRunningApplet(String appId) { finished.add(appId); }
                });
        FinAppInfo info = new FinAppInfo();
        info.setAppId("a1");
        controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra(FinAppHomeActivity.EXTRA_FIN_APP_INFO, CommonKt.getGSon().toJson(info)));
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        return controller.create().get();
    }

    private static String await(HomeActivity activity, String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String e : activity.events) if (e.startsWith(prefix)) return e;
            Thread.sleep(25);
        }
        throw new AssertionError("no " + prefix + " in " + activity.events);
    }

    @Test
    public void udpMessageSentToItselfArrivesAsEvent() throws Exception {
        HomeActivity activity = activity();
        UDPSocketModule udp = new UDPSocketModule(activity);
        JSONObject id = new JSONObject().put("socketId", "s1");
        assertEquals("{\"errMsg\":\"createUDPSocket:ok\"}", udp.invoke("createUDPSocket", id));
        assertTrue(udp.invoke("createUDPSocket", id).contains("already exist"));
        int port = new JSONObject(udp.invoke("bindUDPPort", id)).getInt("port");

        String data = Base64.encodeToString("ping".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertTrue(udp.invoke("sendUDPMessage", new JSONObject().put("socketId", "s1")
                .put("address", "127.0.0.1").put("port", port).put("message", data)).contains(":ok"));
        JSONObject event = new JSONObject(await(activity, "onUDPMessage").substring("onUDPMessage ".length()));
        assertEquals(data, event.getString("message"));
        assertEquals(4, event.getInt("size"));
        assertEquals("IPv4", event.getString("family"));

        assertTrue(udp.invoke("sendUDPMessage", new JSONObject().put("socketId", "nope")
                .put("address", "127.0.0.1").put("port", port).put("message", data)).contains("does not exist"));
        assertTrue(udp.invoke("closeUDPSocket", id).contains(":ok"));
        udp.onDestroy();
    }

    @Test
    public void requestGoesOnlyToAListedDomainAndAnswersWithStatusDataAndHeaders() throws Exception {
        HomeActivity activity = activity();
        try (ServerSocket server = new ServerSocket(0)) {
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/items";
            new Thread(() -> serveOnce(server, "HTTP/1.1 201 Created\r\nX-Test: yes\r\nContent-Length: 4\r\n\r\nbody", new StringBuffer())).start();
            RequestModule request = new RequestModule(activity);
            activity.finAppletContainer.getRuntime().setAppRuntimeDomain(domains("http://other.test", "ws://other.test"));
            request.invoke("request", new JSONObject().put("url", url), callback);
            assertEquals("request:fail url not in domain list", ((JSONObject) last[1]).getString("errMsg"));

            activity.finAppletContainer.getRuntime().setAppRuntimeDomain(domains("http://127.0.0.1", "ws://other.test"));
            request.invoke("request", new JSONObject().put("url", url).put("taskId", "t1"), callback);
            JSONObject headers = new JSONObject(await(activity, "onTaskHeadersReceived").substring(22));
            assertEquals("yes", headers.getJSONObject("header").getString("X-Test"));
            for (int i = 0; i < 100 && last[0] != "ok"; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
            JSONObject res = (JSONObject) last[1];
            assertEquals(201, res.getInt("statusCode"));
            assertEquals("body", res.getString("data"));
        }
    }

    @Test
    public void downloadedFileIsATempFinFileThatUploadSends() throws Exception {
        HomeActivity activity = activity();
        activity.finAppletContainer.getRuntime().setAppRuntimeDomain(domains("http://127.0.0.1", "ws://other.test"));
        ApiListener listener = new ApiListener() {
            @Override public FinAppInfo getAppInfo() { return activity.getMFinAppInfo(); }
            @Override public void invokeAidlServerApi(String apiName, Function1<? super IFinAppAidlServer, ?> api) { }
        };
        String tempFilePath;
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> serveOnce(server, "HTTP/1.1 200 OK\r\nContent-Length: 12\r\n\r\nfile-content", new StringBuffer())).start();
            new DownloadModule(activity, listener).invoke("downloadFile", new JSONObject().put("taskId", "d1")
                    .put("url", "http://127.0.0.1:" + server.getLocalPort() + "/files/a.txt"), callback);
            awaitAnswer();
            tempFilePath = ((JSONObject) last[1]).getString("tempFilePath");
            assertTrue(tempFilePath, tempFilePath.matches("finfile://tmp_\\d+\\.txt"));
        }
        try (ServerSocket server = new ServerSocket(0)) {
            StringBuffer received = new StringBuffer();
            new Thread(() -> serveOnce(server, "HTTP/1.1 200 OK\r\nContent-Length: 4\r\n\r\ndone", received)).start();
            UploadModule upload = new UploadModule(activity, listener);
            upload.invoke("uploadFile", new JSONObject().put("url", "http://127.0.0.1:" + server.getLocalPort() + "/up")
                    .put("filePath", tempFilePath).put("name", "file").put("formData", new JSONObject().put("k", "v")), callback);
            awaitAnswer();
            assertEquals("done", ((JSONObject) last[1]).getString("data"));
            assertTrue(received.toString().contains("file-content"));
            assertTrue(received.toString().contains("name=\"k\""));
        }
    }

    @Test
    public void uploadSendsNoFileOfTheHostAppsOwnStorage() throws Exception {
        HomeActivity activity = activity();
        activity.finAppletContainer.getRuntime().setAppRuntimeDomain(domains("http://127.0.0.1", "ws://other.test"));
        ApiListener listener = new ApiListener() {
            @Override public FinAppInfo getAppInfo() { return activity.getMFinAppInfo(); }
            @Override public void invokeAidlServerApi(String apiName, Function1<? super IFinAppAidlServer, ?> api) { }
        };
        java.io.File secret = new java.io.File(activity.getFilesDir(), "secret.txt");
        java.nio.file.Files.write(secret.toPath(), "host-secret".getBytes(StandardCharsets.UTF_8));
        for (String path : new String[]{"file:" + secret.getPath(), secret.getPath()}) {
            try (ServerSocket server = new ServerSocket(0)) {
                StringBuffer received = new StringBuffer();
                new Thread(() -> serveOnce(server, "HTTP/1.1 200 OK\r\nContent-Length: 4\r\n\r\ndone", received)).start();
                last[0] = null;
                new UploadModule(activity, listener).invoke("uploadFile", new JSONObject().put("url", "http://127.0.0.1:"
                        + server.getLocalPort() + "/up").put("filePath", path).put("name", "file"), callback);
                for (int i = 0; i < 200 && last[0] == null; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25); }
                assertEquals(path, "fail", last[0]);
                assertTrue(!received.toString().contains("host-secret"));
            }
        }
    }

    private void awaitAnswer() throws InterruptedException {
        last[0] = null;
        for (int i = 0; i < 200 && last[0] == null; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25); }
        assertEquals("ok", last[0]);
    }

    @Test
    public void tcpSocketConnectsAndRelaysWhatArrives() throws Exception {
        HomeActivity activity = activity();
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> serveOnce(server, "hi", new StringBuffer())).start();
            TCPSocketModule tcp = new TCPSocketModule(activity);
            JSONObject id = new JSONObject().put("socketId", "t1");
            tcp.invoke("connectTCPSocket", new JSONObject().put("socketId", "t1").put("address", "127.0.0.1"), callback);
            assertTrue(((JSONObject) last[1]).getString("errMsg").contains("does not exist"));
            tcp.invoke("createTCPSocket", id, callback);
            assertEquals("ok", last[0]);
            tcp.invoke("connectTCPSocket", new JSONObject().put("socketId", "t1").put("address", "127.0.0.1")
                    .put("port", server.getLocalPort()), callback);
            await(activity, "onTCPConnect");
            assertTrue(await(activity, "onTCPMessage").contains("\"message\":\"aGk=\""));
            tcp.onDestroy();
        }
    }

    @Test
    public void socketAndVoiceThatAnAppletOpenedEndWhenItsScreenCloses() throws Exception {
        HomeActivity activity = activity();
        ApisManager apis = activity.finAppletContainer.getApisManager();
        IBridge bridge = new IBridge() {
            @Override public void invoke(String event, String params, String callbackId) { }
            @Override public String invoke(String event, String params) { return null; }
            @Override public void publish(String viewIds, String event, String params) { }
            @Override public void webInvoke(String viewIds, String event, String params) { }
            @Override public void webPublish(String viewIds, String event, String params) { }
            @Override public void webCallback(String callbackId, String result) { }
            @Override public void callback(String callbackId, String params) { }
        };
        String voice = AppletRuntime.Companion.getInstance().getAppConfig()
                .getLocalFileAbsolutePath(activity, "finfile://tmp_voice.aac");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        apis.invokeApi(new Event("playVoice", "{filePath:'finfile://tmp_voice.aac',duration:4000}", "1"), bridge);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        try (ServerSocket server = new ServerSocket(0)) {
            apis.invokeApi(new Event("createTCPSocket", "{socketId:'t1'}", "2"), bridge);
            apis.invokeApi(new Event("connectTCPSocket", "{socketId:'t1',address:'127.0.0.1',port:"
                    + server.getLocalPort() + "}", "3"), bridge);
            try (Socket peer = server.accept()) {
                await(activity, "onTCPConnect");
                controller.destroy();
                // the applet's end of the socket is closed: its peer reads the end of the stream
                peer.setSoTimeout(3000);
                assertEquals(-1, peer.getInputStream().read());
            }
        }
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
    }

    @Test
    public void debugSwitchIsKeptPerAppletAndClosesItUnlessTheHostDecides() throws Exception {
        HomeActivity activity = activity();
        SetEnableDebugApi api = new SetEnableDebugApi(activity);
        // a change is stored and the applet closed (to open again with it), with no answer
        api.invoke("setEnableDebug", new JSONObject().put("enableDebug", true), callback);
        assertTrue(new AppletDebugManager(activity, "a1").isEnableDebug());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Debug mode"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(Collections.singletonList("a1"), finished);

        api.invoke("setEnableDebug", new JSONObject().put("enableDebug", true), callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals("ok", last[0]);
        assertEquals(1, finished.size());

        new AppletRuntime(activity.getMFinAppInfo(), new FinAppConfig.Builder().setEnableAppletDebug(true).build());
        api.invoke("setEnableDebug", new JSONObject().put("enableDebug", false), callback);
        assertTrue(((JSONObject) last[1]).getString("errMsg").contains("global debug"));
        assertTrue(new AppletDebugManager(activity, "a1").isEnableDebug());
    }

    @Test
    public void webSocketOpensOnlyForAListedDomainAndRelaysMessages() throws Exception {
        HomeActivity activity = activity();
        try (ServerSocket server = new ServerSocket(0)) {
            String url = "ws://127.0.0.1:" + server.getLocalPort() + "/chat";
            new Thread(() -> serveOneGreeting(server)).start();
            WebSocketModule ws = new WebSocketModule(activity);
            JSONObject param = new JSONObject().put("socketId", "w1").put("url", url);

            // no applet info yet, so no domain lists: nothing is opened
            ws.invoke("createSocketTask", param, callback);
            assertEquals("fail", last[0]);

            activity.finAppletContainer.getRuntime().setAppRuntimeDomain(domains("http://other.test", "ws://other.test"));
            ws.invoke("createSocketTask", param, callback);
            assertTrue(((JSONObject) last[1]).getString("errMsg").startsWith("createSocketTask:fail"));

            AppletRuntime.Companion.getInstance().setAppRuntimeDomain(domains("http://other.test", "ws://127.0.0.1"));
            ws.invoke("createSocketTask", param, callback);
            assertEquals("ok", last[0]);
            await(activity, "onSocketOpen");
            assertTrue(await(activity, "onSocketMessage").contains("\"data\":\"hello\""));
        }
    }

    private static AppRuntimeDomain domains(String request, String socket) {
        List<String> http = Collections.singletonList(request);
        ServiceDomain service = new ServiceDomain(http, Collections.singletonList(socket), http, http);
        return new AppRuntimeDomain(null, service, new Domain(Collections.<String>emptyList()),
                new Domain(Collections.<String>emptyList()));
    }

    /** Accepts one connection and sends the answer; an HTTP answer waits for the whole request, kept in received. */
    private static void serveOnce(ServerSocket server, String answer, StringBuffer received) {
        try (Socket s = server.accept()) {
            if (answer.startsWith("HTTP")) {
                InputStream in = s.getInputStream();
                StringBuilder head = new StringBuilder();
                while (!head.toString().endsWith("\r\n\r\n")) head.append((char) in.read());
                String length = head.toString().replaceAll("(?is).*content-length:\\s*(\\d+).*", "$1");
                byte[] body = new byte[length.equals(head.toString()) ? 0 : Integer.parseInt(length)];
                for (int n = 0; n < body.length; ) n += in.read(body, n, body.length - n);
                received.append(head).append(new String(body, StandardCharsets.ISO_8859_1));
            }
            s.getOutputStream().write(answer.getBytes(StandardCharsets.US_ASCII));
            s.getOutputStream().flush();
            Thread.sleep(1000);
        } catch (Exception ignored) {
        }
    }

    /** Accepts one WebSocket handshake and sends the text frame "hello". */
    private static void serveOneGreeting(ServerSocket server) {
        try (Socket s = server.accept()) {
            InputStream in = s.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) head.append((char) in.read());
            String key = head.toString().replaceAll("(?is).*Sec-WebSocket-Key:\\s*(\\S+).*", "$1");
            byte[] sha = MessageDigest.getInstance("SHA-1").digest(
                    (key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.US_ASCII));
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + java.util.Base64.getEncoder().encodeToString(sha) + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.write(new byte[]{(byte) 0x81, 5, 'h', 'e', 'l', 'l', 'o'});
            out.flush();
            Thread.sleep(2000);
        } catch (Exception ignored) {
        }
    }
}
