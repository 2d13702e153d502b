package com.syvonix.lib.applet.modules.store;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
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

/** An applet package shipped with the host goes into the store once, unzipped and checked. */
@RunWith(RobolectricTestRunner.class)
public class AppletPreloadTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static byte[] zip(String name, byte[] content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(content);
        }
        return bytes.toByteArray();
    }

    private File offlinePackage(String appId) throws Exception {
        byte[] inner = zip("app-service.js", "App({});".getBytes(StandardCharsets.UTF_8));
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(inner)) {
            md5.append(String.format("%02x", b));
        }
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

    private static String[] preload(AppletStore store, String appId, String path) {
        final String[] result = new String[2];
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
        String appId = "off" + System.nanoTime();

        assertEquals("2.0.0", preload(store, appId, offlinePackage(appId).getPath())[0]);
        FinApplet stored = StoreManager.getInstance(app).getAppletStore().getAppletById(appId);
        assertEquals("1.0.0", stored.getFrameworkVersion());
        assertTrue(stored.getPath().endsWith(appId + "/release/2.0.0/" + stored.getFileMd5() + "/" + appId + ".zip"));
        assertEquals(stored.getFileMd5(), HashUtils.getFileMd5(new File(stored.getPath())));

        // already in the store: nothing is unzipped again
        assertEquals("", preload(store, appId, "/no/such/file.zip")[0]);

        File broken = new File(app.getCacheDir(), "broken.zip");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a zip".getBytes(StandardCharsets.UTF_8));
        }
        String[] refused = preload(store, "other" + System.nanoTime(), broken.getPath());
        assertNull(refused[0]);
        assertEquals("0:", refused[1]);
    }
}
