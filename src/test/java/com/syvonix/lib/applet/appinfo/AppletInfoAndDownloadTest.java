package com.syvonix.lib.applet.appinfo;

import com.syvonix.lib.applet.modules.common.CommonKt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinStoreConfig;
import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.ipc.AppletProcessLauncher;
import com.syvonix.lib.applet.main.FinAppBaseActivity;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.rest.model.ApiError;
import com.syvonix.lib.applet.utils.HashUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.Unit;
import miniprogramserver.MiniProgramServer;

/**
 * A start behind the licence check: the store's applet info from the mini-program server (plain
 * or encrypted), the package download with its md5 check, and FinAppHomeActivity started.
 */
@RunWith(RobolectricTestRunner.class)
public class AppletInfoAndDownloadTest {

    /**
     * Robolectric's application; every manager, downloader and the launcher in these tests run
     * against it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MiniProgramServer server;
    private String apiServer;
    private byte[] zip;

    @Before
    public void setUp() throws Exception {
        // The server accepts only requests signed with this key and secret; store("other", ...)
        // signs with another secret and is refused.
        server = new MiniProgramServer("key", "secret");
        // start() returns the server's base URL, which store() uses as both of its server
        // addresses.
        apiServer = server.start();
        zip = appletZip();
        // Registers applet fc001, found by the code "code1", at version 1.0.0 with the package
        // built below.
        server.putApplet("fc001", "code1", "1.0.0", 3, zip);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static byte[] appletZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("app-config.json"));
            out.write("{\"pages\":[\"pages/index\"]}".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("app-service.js"));
            out.write("App({});".getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /**
     * Key and secret must match the server's for requests to pass. With encrypted set, info is
     * asked on the v2 path and read with the secret; otherwise the v1 path is used.
     */
    private FinStoreConfig store(String secret, boolean encrypted) {
        return new FinStoreConfig("key", secret, apiServer, apiServer, "/api/v1/mop/", "", "MD5", encrypted);
    }

    private static FinAppConfig config(FinStoreConfig store) {
        return new FinAppConfig.Builder().setFinStoreConfigs(Collections.singletonList(store)).setUserId("u1").build();
    }

    /** The outcome of an applet-info request. */
    private static final class Info {
        /**
         * Either callback counts down once, so the first outcome ends the wait and the other field
         * stays null.
         */
        final CountDownLatch done = new CountDownLatch(1);
        FinApplet applet;
        ApiError error;
    }

    /**
     * Asks for the info of "code1" as a trial applet. When cached is given, the server can answer
     * that nothing changed and the cached object is handed back unchanged.
     */
    private Info appletInfo(FinStoreConfig store, FinApplet cached) throws Exception {
        final Info info = new Info();
        new FinAppInfoManager(app, config(store), store).getAppletInfo("code1", "trial", "", cached,
                applet -> {
                    info.applet = applet;
                    info.done.countDown();
                    // The callbacks are Kotlin functions, so they must return Unit.
                    return Unit.INSTANCE;
                },
                error -> {
                    info.error = error;
                    info.done.countDown();
                    return Unit.INSTANCE;
                });
        // Answers are posted to the main looper. Blocking on the latch alone would never see them.
        await(info.done);
        return info;
    }

    /** Downloads through the store's downloader, driving the main looper its results are posted to. */
    private Object[] download(FinStoreConfig store, FinApplet applet) throws Exception {
        // result[0] holds the file on success and result[1] holds "code:message" on error; the
        // other stays null.
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        new FinAppDownloader(app, config(store), store).downloadApplet(applet, new FinCallback<File>() {
            @Override
            public void onSuccess(File file) {
                result[0] = file;
                done.countDown();
            }

            @Override
            public void onError(int code, String error) {
                result[1] = code + ":" + error;
                done.countDown();
            }

            @Override
            public void onProgress(int progress, String info) {
            }
        });
        await(done);
        return result;
    }

    /** Waits for the latch, driving the main looper that answers are posted to (retrofit, downloader). */
    private static void await(CountDownLatch done) throws InterruptedException {
        // 20-second deadline. Each 20 ms wait that times out runs the main looper's pending tasks,
        // so posted callbacks can fire on this thread.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!done.await(20, TimeUnit.MILLISECONDS) && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here when the deadline passed before any callback came.
        assertEquals(0, done.getCount());
    }

    @Test
    public void startFetchesInfoDownloadsAndOpensTheAppletScreen() throws Exception {
        FinStoreConfig store = store("secret", false);
        // the licence service refuses the SDK key: starts through the store stay closed
        FinAppClient.INSTANCE.init(app, config(store), null);
        // init is refused, and the licence check stays closed afterwards.
        assertFalse(FinAppClient.INSTANCE.checkLicense());
        // startApplet still returns true. The refusal shows only as a toast and no started
        // activity.
        assertTrue(FinAppClient.INSTANCE.getAppletApiManager().startApplet(app, apiServer, "fc001", null, null, null));
        // The toast is posted, so the looper must be idled before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.fin_applet_app_key_is_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // behind the check, as a trial start goes on: applet info of the QR code, then the package
        Info info = appletInfo(store, null);
        assertEquals("fc001", info.applet.getId());
        assertEquals("1.0.0", info.applet.getVersion());
        assertEquals("trial", info.applet.getAppletType());
        // Downloads the package named by the info just fetched.
        Object[] downloaded = download(store, info.applet);
        File file = (File) downloaded[0];
        // On failure the message shows the downloader's "code:message".
        assertNotNull(String.valueOf(downloaded[1]), file);
        // The saved file must hash to the md5 given in the info.
        assertEquals(info.applet.getFileMd5(), HashUtils.getFileMd5(file));
        // Packages are kept under type/version/md5/appId.zip, so two packages of one version with
        // different md5s get different paths.
        assertTrue(file.getPath().endsWith("trial/1.0.0/" + info.applet.getFileMd5() + "/fc001.zip"));

        FinAppInfo finAppInfo = new FinAppInfo();
        finAppInfo.setAppId(info.applet.getId());
        finAppInfo.setAppType("trial");
        finAppInfo.setAppVersion(info.applet.getVersion());
        finAppInfo.setFinStoreConfig(store);
        // Launched directly with the info built above; the start reaches FinAppHomeActivity
        // although init was refused.
        AppletProcessLauncher.INSTANCE.launchTrialAppDirectly(app, finAppInfo);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FinAppHomeActivity.class.getName(), started.getComponent().getClassName());
        // The screen gets its info as JSON in the EXTRA_FIN_APP_INFO extra.
        assertEquals("fc001", CommonKt.getGSon().fromJson(started.getStringExtra(FinAppBaseActivity.EXTRA_FIN_APP_INFO), FinAppInfo.class).getAppId());
        // An unencrypted store asks the v1 info path; the encrypted test checks v2.
        assertTrue(server.getPaths().contains("api/v1/mop/runtime/app/info"));
    }

    @Test
    public void encryptedInfoIsReadWithTheSecretAndABadSignIsRefused() throws Exception {
        // Encrypted answers come on the v2 path and are read with the store's secret.
        Info encrypted = appletInfo(store("secret", true), null);
        assertEquals("fc001", encrypted.applet.getId());
        assertTrue(server.getPaths().contains("api/v2/mop/runtime/app/info"));

        // a store config with another secret signs wrongly: the server refuses
        Info refused = appletInfo(store("other", false), null);
        // The server's refusal is passed on as its error code and HTTP status.
        assertEquals("SIGN_INVALID", refused.error.getError());
        assertEquals(401, refused.error.getHttpStatusCode());
    }

    @Test
    public void currentVersionKeepsTheCachedAppletAndANewOneReplacesIt() throws Exception {
        FinStoreConfig store = store("secret", false);
        // Without a cache, the first request returns the current info.
        FinApplet cached = appletInfo(store, null).applet;
        // the server sees the device's hashcode: no data, the cached applet goes on
        assertSame(cached, appletInfo(store, cached).applet);

        // Version 1.1.0 with a different package replaces 1.0.0, so the next request must return
        // new info.
        server.putApplet("fc001", "code1", "1.1.0", 4, appletZip("v2"));
        FinApplet newer = appletInfo(store, cached).applet;
        assertEquals("1.1.0", newer.getVersion());
        // A different package gives a different hashcode than the cached one.
        assertFalse(newer.getHashcode().equals(cached.getHashcode()));
    }

    /**
     * The package content depends on marker, so its md5 differs from that of appletZip().
     */
    private static byte[] appletZip(String marker) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("app-service.js"));
            out.write(("App({v:'" + marker + "'});").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    @Test
    public void packageWithAnotherMd5IsRefused() throws Exception {
        FinStoreConfig store = store("secret", false);
        FinApplet applet = appletInfo(store, null).applet;
        // Any md5 other than the package's; the downloaded file no longer matches the info.
        applet.setFileMd5("00000000000000000000000000000000");
        Object[] result = download(store, applet);
        assertEquals(null, result[0]);
        // Refused with code -4 and no file.
        assertEquals("-4:md5 check failed", result[1]);
    }
}
