package com.xiaomi.jr.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.jr.feature.storage.PreferenceListenerRegistry;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HybridBridgeTest {

    /** A page: records what the features hand back to it. */
    static class Page extends HybridContext implements HybridInvoker {
        final List<String> callbacks = new ArrayList<>();
        final List<Object[]> actions = new ArrayList<>();
        String url = "https://m.example.com/page";

        Page(int id, Activity activity) {
            super(id, activity, null, null);
        }

        @Override
        public HybridInvoker getInvoker() {
            return this;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public synchronized void callback(HybridResponse response, Object value) {
            callbacks.add(value + ":" + response);
        }

        @Override
        public void dispatch(int index, Object args, HybridCallback jsCallback) {
            actions.add(new Object[]{index, args});
        }

        @Override
        public Object getResult(int index) {
            return null;
        }
    }

    @HybridFeature2("Echo")
    public static class Echo extends HybridPlugin {
        @HybridMethod(mode = HybridMode.Mode.ASYNC, paramClazz = String.class)
        public HybridResponse later(HybridRequest<String> request) {
            return new HybridResponse("echo " + request.getData());
        }
    }

    private Activity activity;
    private Page page;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        page = new Page(1, activity);
        HybridRegistry.register("Echo", Echo.class);
    }

    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    @Test
    public void featureIsReachedByNameAndAnswersAtOnce() throws Exception {
        // Security is one of the kit's own features, found without registration
        JSONObject answer = json(page.getDispatcher().invoke("Security", "makeMd5", "abc", null));
        assertEquals(0, answer.getInt("code"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", answer.getString("content"));
    }

    @Test
    public void missingFeatureActionOrParamIsAnsweredWithItsCode() throws Exception {
        HybridActionDispatcher dispatcher = page.getDispatcher();
        assertEquals(HybridResponse.CODE_204, json(dispatcher.invoke("Nope", "x", null, null)).getInt("code"));
        assertEquals(HybridResponse.CODE_205, json(dispatcher.invoke("Security", "nope", null, null)).getInt("code"));
        assertEquals(HybridResponse.CODE_206, json(dispatcher.invoke("Security", "makeSignature", "[1,", null)).getInt("code"));
        assertEquals(0, page.checkAvailable("Security", "makeMd5", null));
        assertEquals(HybridResponse.CODE_205, page.checkAvailable("Security", "nope", null));
    }

    @Test
    public void asyncActionAnswersLaterThroughThePageCallback() throws Exception {
        assertEquals(HybridResponse.CODE_PROCESSING, json(page.getDispatcher().invoke("Echo", "later", "hi", "cb1")).getInt("code"));
        for (int i = 0; i < 200 && page.callbacks.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, page.callbacks.size());
        assertTrue(page.callbacks.get(0).startsWith("cb1:"));
        assertEquals("echo hi", json(page.callbacks.get(0).substring(4)).getString("content"));
    }

    @Test
    public void batchAnswersEachCallInOrder() throws Exception {
        JSONArray answers = new JSONArray(page.getDispatcher().invokeBatch(
                "[{\"feature\":\"Security\",\"action\":\"makeMd5\",\"data\":\"abc\"},{\"feature\":\"Nope\",\"action\":\"x\"}]"));
        assertEquals(2, answers.length());
        assertEquals(0, answers.getJSONObject(0).getInt("code"));
        assertEquals(HybridResponse.CODE_204, answers.getJSONObject(1).getInt("code"));
        assertEquals(HybridResponse.CODE_206, json(page.getDispatcher().invokeBatch("not json")).getInt("code"));
    }

    @Test
    public void storageKeepsPreferencesAndTellsOtherPages() throws Exception {
        Page other = new Page(2, activity);
        final List<Map<String, ?>> seen = new ArrayList<>();
        PreferenceListenerRegistry.register(other, seen::add);
        PreferenceListenerRegistry.register(page, map -> seen.add(null));

        page.getDispatcher().invoke("Storage", "setPreference", "{\"token\":\"t1\"}", null);
        assertEquals("t1", json(other.getDispatcher().invoke("Storage", "getPreference", "token", null)).getString("content"));
        // only the other page hears of the change
        assertEquals(1, seen.size());
        assertEquals("t1", seen.get(0).get("token"));
        PreferenceListenerRegistry.unregister(other);
        PreferenceListenerRegistry.unregister(page);
    }

    @Test
    public void webViewFeatureHandsClearHistoryToThePage() throws Exception {
        page.getDispatcher().invoke("WebView", "clearHistory", "true", null);
        assertEquals(1, page.actions.size());
        assertEquals(29, page.actions.get(0)[0]);
        assertEquals(Boolean.TRUE, page.actions.get(0)[1]);
        assertTrue(json(page.getDispatcher().invoke("WebView", "isWebRTCSupported", null, null)).getBoolean("content"));
    }

    @Test
    public void shareFeatureOpensTheShareChooserForThePage() throws Exception {
        HybridRegistry.register("Share", com.xiaomi.jr.feature.share.Share.class);
        com.xiaomi.jr.feature.share.ShareController.setBundleProvider(android.os.Bundle::new);
        String data = "{\"subject\":\"Title\",\"text\":\"see\",\"url\":\"https://a.example/x\"}";
        assertEquals(0, json(page.getDispatcher().invoke("Share", "share", data, "cb")).getInt("code"));
        Intent started = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.miui.share.chooser.ShareChooserActivity", started.getComponent().getClassName());
    }

    @Test
    public void shareToAChannelNeedsItsAppAndGoesThroughItsShareScreen() throws Exception {
        HybridRegistry.register("Share", com.xiaomi.jr.feature.share.Share.class);
        String data = "{\"sharer\":\"weibo\",\"subject\":\"Title\",\"text\":\"see\",\"url\":\"https://a.example/x\"}";
        assertFalse(json(page.getDispatcher().invoke("Share", "isShareAvailable", data, null)).getBoolean("content"));

        android.content.pm.PackageInfo weibo = new android.content.pm.PackageInfo();
        weibo.packageName = "com.sina.weibo";
        org.robolectric.Shadows.shadowOf(activity.getPackageManager()).installPackage(weibo);
        assertTrue(json(page.getDispatcher().invoke("Share", "isShareAvailable", data, null)).getBoolean("content"));
        page.getDispatcher().invoke("Share", "share", data, "cb");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.miui.share.weibo.WeiboShareActivity", started.getComponent().getClassName());
        Robolectric.buildActivity(com.miui.share.weibo.WeiboShareActivity.class, started).setup();
    }

    @Test
    public void activityResultGoesOnceToTheCallbackThatStartedIt() {
        final List<Object> results = new ArrayList<>();
        HybridInvoker.HybridCallback callback = new HybridInvoker.HybridCallback() {
            @Override
            public void respond(Object... response) {
                super.respond(response);
                results.add(response[0]);
            }
        };
        ActivityResultDispatcher.register(callback);
        int requestCode = callback.getCallbackId();
        assertTrue(requestCode > 0);
        assertTrue(ActivityResultDispatcher.dispatch(requestCode, Activity.RESULT_OK, new Intent()));
        assertEquals(Activity.RESULT_OK, results.get(0));
        assertFalse(ActivityResultDispatcher.dispatch(requestCode, Activity.RESULT_OK, null));
    }

    @Test
    public void urlRuleForwardsAMatchingUrlToAnAvailableFeature() {
        UrlFeatureInterceptor.addRule(url -> url.startsWith("https://cb.example/done"), "Echo", "later", null);
        UrlFeatureInterceptor.addRule(url -> url.startsWith("https://cb.example/gone"), "Nope", "x", null);
        assertTrue(UrlFeatureInterceptor.interceptUrl(page, "https://cb.example/done?r=1"));
        assertFalse(UrlFeatureInterceptor.interceptUrl(page, "https://cb.example/gone"));
        assertFalse(UrlFeatureInterceptor.interceptUrl(page, "https://other.example/"));
    }

    @Test
    public void releasedPageLeavesTheRegistry() {
        Page released = new Page(3, activity);
        assertEquals(released, HybridContextRegistry.getContext(3));
        released.release();
        assertNull(HybridContextRegistry.getContext(3));
    }

    @Test
    public void whitelistKeepsItsIncludeListBesideAnExcludeList() {
        Map<String, List<String>> rules = new HashMap<>();
        rules.put("m.example.com", Arrays.asList("pay:*", "!share:*"));
        DomainWhitelist.setRules(rules);
        assertTrue(DomainWhitelist.isAllowed("https://m.example.com/page", "pay", "Echo"));
        assertFalse(DomainWhitelist.isAllowed("https://m.example.com/page", "share", "Echo"));
        assertFalse(DomainWhitelist.isAllowed("https://m.example.com/page", "other", "Echo"));
    }
}
