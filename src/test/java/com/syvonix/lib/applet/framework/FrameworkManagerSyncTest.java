package com.syvonix.lib.applet.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinStoreConfig;
import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.main.event.IFinAppletEventCallback;
import com.syvonix.lib.applet.main.load.FinResult;
import com.syvonix.lib.applet.rest.model.ApiError;
import com.syvonix.lib.applet.rest.model.FrameworkInfo;
import com.syvonix.lib.applet.utils.AppletStoreUtils;
import com.syvonix.xlog.XLogManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import miniprogramserver.MiniProgramServer;

/**
 * The applet's framework: the store's latest one is asked for, downloaded, checked and unzipped;
 * the store call goes to the applet's log.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkManagerSyncTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    private final IFinAppletEventCallback callback = new IFinAppletEventCallback() {
        @Override public void onAppletEvent(String event, boolean transitionState) { events.add(event); }
        @Override public void onGetAppletInfoSuccess(boolean transitionState, boolean hasNewVersion) { }
        @Override public void onGetAppletInfoFailure(boolean transitionState, String title, String message) { }
        @Override public void onDownloadAppletSuccess(boolean transitionState) { }
        @Override public void onDownloadAppletFailure(boolean transitionState, String title, String message) { }
    };

    @Test
    public void latestFrameworkIsDownloadedAndUnzipped() throws Exception {
        MiniProgramServer server = new MiniProgramServer("key", "secret");
        String apiServer = server.start();
        try {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("service.html"));
                out.write("<html></html>".getBytes(StandardCharsets.UTF_8));
            }
            server.putFramework("1.2.0", 4, zip.toByteArray());
            FinStoreConfig store = new FinStoreConfig("key", "secret", apiServer, apiServer, "/api/v1/mop/", "", "MD5", false);
            FinAppConfig config = new FinAppConfig.Builder().setFinStoreConfigs(Collections.singletonList(store)).build();
            FinApplet applet = new FinApplet();
            applet.setId("fc001");
            applet.setGroupId("org1");

            File logDir = new File(app.getFilesDir(), "logs");
            XLogManager.getInstance().init(app, "fc001", logDir.getPath());
            XLogManager.getInstance().setLogLevel(android.util.Log.DEBUG);

            FinResult<FrameworkInfo, ApiError> result = new FrameworkManagerSync(app, config, store, callback).getFrameworkSync(applet, true);

            assertTrue(String.valueOf(result.getError()), result.isSuccess());
            assertEquals("1.2.0", result.getData().getVersion());
            assertTrue(new File(AppletStoreUtils.getFrameworkDir(app, apiServer, "1.2.0"), "service.html").isFile());
            assertEquals(Arrays.asList("get_framework_info_start", "get_framework_info_done", "download_framework_start",
                    "download_framework_done", "unzip_framework_start", "unzip_framework_done"), events);
            String log = new String(Files.readAllBytes(new File(logDir, "fc001.log").toPath()), StandardCharsets.UTF_8);
            assertTrue(log, log.contains("[fc001] request GET ") && log.contains("runtime/latest-basic-pack"));
            assertTrue(log, log.contains("[fc001] response 200 "));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFrameworkDownloadTheServerRefusesReportsItsStatus() throws Exception {
        FinResult<FrameworkInfo, ApiError> result = frameworkServedAs(404, "no such file");
        assertTrue(result.isFailure());
        assertEquals(404, result.getError().getHttpStatusCode());
    }

    @Test
    public void aFrameworkPackageThatDoesNotUnzipIsAFailure() throws Exception {
        FinResult<FrameworkInfo, ApiError> result = frameworkServedAs(200, "no zip");
        assertTrue(result.isFailure());
        assertTrue(events.toString(), !events.contains("unzip_framework_done"));
    }

    /** The framework call of a store whose framework info (with no md5) names a package served with this status and body. */
    private FinResult<FrameworkInfo, ApiError> frameworkServedAs(int status, String packageBody) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            boolean info = exchange.getRequestURI().getPath().endsWith("runtime/latest-basic-pack");
            byte[] body = (info ? "{\"data\":{\"version\":\"1.3.0\",\"sequence\":1,\"downMd5\":\"\",\"downUrl\":\"/framework.zip\"}}"
                    : packageBody).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(info ? 200 : status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        try {
            String apiServer = "http://127.0.0.1:" + http.getAddress().getPort();
            FinStoreConfig store = new FinStoreConfig("key", "secret", apiServer, apiServer, "/api/v1/mop/", "", "MD5", false);
            FinAppConfig config = new FinAppConfig.Builder().setFinStoreConfigs(Collections.singletonList(store)).build();
            FinApplet applet = new FinApplet();
            applet.setId("fc002");
            return new FrameworkManagerSync(app, config, store, callback).getFrameworkSync(applet, true);
        } finally {
            http.stop(0);
        }
    }
}
