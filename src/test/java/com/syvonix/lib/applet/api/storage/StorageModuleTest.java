package com.syvonix.lib.applet.api.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;
import com.syvonix.lib.applet.interfaces.ICallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The storage API of a mini-program (run behind the licence check, which a start must pass first). */
@RunWith(RobolectricTestRunner.class)
public class StorageModuleTest {

    /**
     * last[0] is the JSON handed with the outcome in outcome[0]. Only a failure without a result
     * resets it to null.
     */
    private final JSONObject[] last = new JSONObject[1];
    private final String[] outcome = new String[1];

    private final ICallback callback = new ICallback() {
        @Override public void onSuccess(JSONObject result) { outcome[0] = "ok"; last[0] = result; }
        @Override public void onFail(JSONObject result) { outcome[0] = "fail"; last[0] = result; }
        @Override public void onFail() { outcome[0] = "fail"; last[0] = null; }
        @Override public void onCancel() { outcome[0] = "cancel"; }
        @Override public void startActivityForResult(Intent intent, int requestCode) { }
    };

    /**
     * Every module gets its own app info, so storage is separated by the appId given here.
     */
    private StorageModule module(String appId) {
        final FinAppInfo info = new FinAppInfo();
        info.setAppId(appId);
        return new StorageModule(RuntimeEnvironment.getApplication(), new ApiListener() {
            @Override public FinAppInfo getAppInfo() { return info; }
            @Override public void invokeAidlServerApi(String name, kotlin.jvm.functions.Function1<? super IFinAppAidlServer, ?> api) { }
        });
    }

    @Test
    public void setThenGetAsyncAndSync() throws Exception {
        StorageModule storage = module("app1");
        storage.invoke("setStorage", new JSONObject().put("key", "k").put("data", "v"), callback);
        assertEquals("ok", outcome[0]);
        storage.invoke("getStorage", new JSONObject().put("key", "k"), callback);
        assertEquals("v", last[0].getString("data"));
        // The sync variant returns its answer as a JSON string instead of calling back.
        JSONObject sync = new JSONObject(storage.invoke("getStorageSync", new JSONObject().put("key", "k")));
        assertEquals("getStorageSync:ok", sync.getString("errMsg"));
        assertEquals("v", sync.getString("data"));
        // each mini-program keeps its own storage
        module("app2").invoke("getStorage", new JSONObject().put("key", "k"), callback);
        assertEquals("getStorage:fail data not found", last[0].getString("errMsg"));
    }

    @Test
    public void refusesMissingKeysOversizedValuesAndRemovedKeys() throws Exception {
        StorageModule storage = module("app3");
        // Without a key the call fails.
        storage.invoke("setStorage", new JSONObject().put("data", "v"), callback);
        assertEquals("fail", outcome[0]);
        // A value of 1024 * 1024 'a' characters (1,048,576) is rejected as too large.
        char[] big = new char[1024 * 1024];
        java.util.Arrays.fill(big, 'a');
        storage.invoke("setStorage", new JSONObject().put("key", "k").put("data", new String(big)), callback);
        assertNotNull(last[0]);
        assertEquals("fail", outcome[0]);
        // A key set and then removed reads as not found, the same as one never set.
        storage.invoke("setStorage", new JSONObject().put("key", "k").put("data", "v"), callback);
        storage.invoke("removeStorage", new JSONObject().put("key", "k"), callback);
        JSONObject sync = new JSONObject(storage.invoke("getStorageSync", new JSONObject().put("key", "k")));
        assertEquals("getStorageSync:fail data not found", sync.getString("errMsg"));
    }
}
