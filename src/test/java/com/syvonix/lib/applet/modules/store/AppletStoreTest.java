package com.syvonix.lib.applet.modules.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinStoreConfig;
import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.db.filestore.StoreManager;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.utils.HashUtils;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import miniprogramserver.MiniProgramServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A store's own packages: one shipped with the host goes in once, unzipped and checked; the daily
 * update check (on WiFi) downloads the newer version of a used applet.
 */
@RunWith(RobolectricTestRunner.class)
public class AppletStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A one-entry zip built in memory. It serves both as an applet's code package and as the
     * update the server hands out.
     */
    private static byte[] zip(String name, byte[] content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(content);
        }
        return bytes.toByteArray();
    }

    /**
     * An offline package as preloadApplet reads it: miniprogram.json holds the applet's metadata,
     * and miniprogram.zip holds the code. The json's fileMd5 must match that code.
     */
    private File offlinePackage(String appId) throws Exception {
        byte[] inner = zip("app-service.js", "App({});".getBytes(StandardCharsets.UTF_8));
        StringBuilder md5 = new StringBuilder();
        // Lowercase hex MD5 of the inner zip, two digits per byte, so 32 characters.
        for (byte b : MessageDigest.getInstance("MD5").digest(inner)) {
            md5.append(String.format("%02x", b));
        }
        // Version 2.0.0 with sequence 5 is what the stored record is expected to carry.
        String json = "{\"data\":{\"appId\":\"" + appId + "\",\"version\":\"2.0.0\",\"sequence\":5,\"fileMd5\":\""
                + md5 + "\"},\"hashcode\":\"h1\"}";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("miniprogram.json"));
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("miniprogram.zip"));
            out.write(inner);
        }
        File file = new File(app.getCacheDir(), appId + ".offline.zip");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes.toByteArray());
        }
        return file;
    }

    /**
     * Returns {version on success, "code:error" on failure}. Callers read the array right after
     * the call, so they rely on preloadApplet reporting before it returns; an element that no
     * callback filled stays null.
     */
    private static String[] preload(AppletStore store, String appId, String path) {
        final String[] result = new String[2];
        // "1.0.0" is the framework version, which the stored record then carries.
        store.preloadApplet(RuntimeEnvironment.getApplication(), appId, "1.0.0", path, new FinCallback<String>() {
            @Override
            public void onSuccess(String version) {
                result[0] = version;
            }

            @Override
            public void onError(int code, String error) {
                result[1] = code + ":" + error;
            }

            @Override
            public void onProgress(int progress, String info) {
            }
        });
        return result;
    }

    @Test
    public void packageIsStoredOnceAndABrokenOneIsRefused() throws Exception {
        FinStoreConfig storeConfig = new FinStoreConfig("key", "secret", "http://127.0.0.1:9", "http://127.0.0.1:9",
                "/api/v1/mop/", "", "MD5", false);
        FinAppClient.INSTANCE.init(app, new FinAppConfig.Builder()
                .setFinStoreConfigs(Collections.singletonList(storeConfig)).build(), null);
        AppletStore store = FinAppClient.INSTANCE.getAppletApiManager().getAppletStore("http://127.0.0.1:9");
        // The nanoTime suffix keeps the id apart from rows that other tests leave in the store.
        String appId = "off" + System.nanoTime();

        assertEquals("2.0.0", preload(store, appId, offlinePackage(appId).getPath())[0]);
        FinApplet stored = StoreManager.getInstance(app).getAppletStore().getAppletById(appId);
        assertEquals("1.0.0", stored.getFrameworkVersion());
        // Stored layout: <appId>/release/<version>/<fileMd5>/<appId>.zip.
        assertTrue(stored.getPath().endsWith(appId + "/release/2.0.0/" + stored.getFileMd5() + "/" + appId + ".zip"));
        // The file on disk must hash to the MD5 that was recorded for it.
        assertEquals(stored.getFileMd5(), HashUtils.getFileMd5(new File(stored.getPath())));

        // already in the store: nothing is unzipped again
        assertEquals("", preload(store, appId, "/no/such/file.zip")[0]);

        File broken = new File(app.getCacheDir(), "broken.zip");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a zip".getBytes(StandardCharsets.UTF_8));
        }
        String[] refused = preload(store, "other" + System.nanoTime(), broken.getPath());
        assertNull(refused[0]);
        // "0:" means code 0 with an empty error text.
        assertEquals("0:", refused[1]);
    }

    @Test
    public void updateCheckOnWifiDownloadsTheNewerVersionOfAUsedApplet() throws Exception {
        // A stub store server that takes the same key and secret; start returns its base URL.
        MiniProgramServer server = new MiniProgramServer("key", "secret");
        String apiServer = server.start();
        try {
            FinStoreConfig storeConfig = new FinStoreConfig("key", "secret", apiServer, apiServer, "/api/v1/mop/", "",
                    "MD5", false);
            FinAppClient.INSTANCE.init(app, new FinAppConfig.Builder()
                    .setFinStoreConfigs(Collections.singletonList(storeConfig)).build(), null);
            AppletStore store = FinAppClient.INSTANCE.getAppletApiManager().getAppletStore(apiServer);
            String appId = "upd" + System.nanoTime();
            assertEquals("2.0.0", preload(store, appId, offlinePackage(appId).getPath())[0]);
            File old = new File(StoreManager.getInstance(app).getAppletStore().getAppletById(appId).getPath());
            // Version 3.0.0 with sequence 6 is newer than the stored 2.0.0 with sequence 5.
            server.putApplet(appId, "code-" + appId, "3.0.0", 6, zip("app-service.js", "App({v:3});".getBytes(StandardCharsets.UTF_8)));

            // not on WiFi: the server is not asked
            store.intervalCheckForUpdates();
            // With no WiFi, no request at all was made.
            assertTrue(server.getPaths().isEmpty());

            // Marks the active network as WiFi, which the update check requires.
            ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
            // The update completes asynchronously. The loop polls for up to 20 seconds and idles
            // the main looper on each turn so that work posted there runs.
            store.intervalCheckForUpdates();
            FinApplet updated = null;
            long end = System.nanoTime() + java.util.concurrent.TimeUnit.SECONDS.toNanos(20);
            while (System.nanoTime() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                updated = StoreManager.getInstance(app).getAppletStore().getAppletById(appId);
                if ("3.0.0".equals(updated.getVersion())) {
                    break;
                }
                Thread.yield();
            }
            assertEquals("3.0.0", updated.getVersion());
            // Recorded paths lack the leading slash; this is the batch endpoint under the store's
            // "/api/v1/mop/" prefix.
            assertTrue(server.getPaths().contains("api/v1/mop/runtime/gray-release/app/batch"));
            assertTrue(updated.getPath().endsWith(appId + "/release/3.0.0/" + updated.getFileMd5() + "/" + appId + ".zip"));
            assertEquals(updated.getFileMd5(), HashUtils.getFileMd5(new File(updated.getPath())));
            // the package of the older version is gone
            assertTrue(old.getPath().contains("/2.0.0/"));
            // The update deletes the 2.0.0 package file.
            assertFalse(old.exists());
        } finally {
            server.stop();
        }
    }
}
