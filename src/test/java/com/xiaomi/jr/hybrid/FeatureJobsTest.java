package com.xiaomi.jr.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.android.thinkive.framework.storage.MemoryStorage;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.xiaomi.jr.facepp.LivenessDetectionActivity;
import com.xiaomi.jr.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The features reached by name through a page's dispatcher, as a web page's JS reaches them, after the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FeatureJobsTest {
    private Activity activity;
    private HybridBridgeTest.Page page;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new HybridBridgeTest.Page(10, activity);
    }

    private JSONObject invoke(String feature, String action, String data) throws Exception {
        return new JSONObject(page.getDispatcher().invoke(feature, action, data, "cb"));
    }

    private String lastCallback() throws Exception {
        for (int i = 0; i < 200 && page.callbacks.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return page.callbacks.get(page.callbacks.size() - 1);
    }

    @Test
    public void faceVerifyStartsTheLivenessCheckOfTheFirstEnabledVerifier() throws Exception {
        JSONObject answer = invoke("Verification", "faceVerify",
                "{\"extra\":\"e1\",\"isLiveDetection\":true,\"resultUrl\":\"https://m.example.com/r\"}");
        assertEquals(0, answer.getInt("code"));
        Intent liveness = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(LivenessDetectionActivity.class.getName(), liveness.getComponent().getClassName());
    }

    @Test
    public void weiXinSubscriptionNeedsWeChatAndAnswersWithItsChoice() throws Exception {
        String data = "{\"scene\":1,\"templateId\":\"t1\"}";
        assertEquals(HybridResponse.CODE_ERROR, invoke("WeiXin", "subscribeMsg", data).getInt("code"));

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature("0a")};
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        assertEquals(0, invoke("WeiXin", "subscribeMsg", data).getInt("code"));

        // WeChat answers through the app's WXEntryActivity
        SubscribeMessage.Resp resp = new SubscribeMessage.Resp();
        resp.openId = "o1";
        resp.action = "confirm";
        Robolectric.buildActivity(WXEntryActivity.class).get().onResp(resp);
        JSONObject result = new JSONObject(lastCallback().substring(3)).getJSONObject("content");
        assertEquals("o1", result.getString("openid"));
        assertEquals(0, result.getInt("result"));
    }

    @Test
    public void identityRunsBehindTheCameraPermissionAndChecksItsParams() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        invoke("Identity", "idCardVerify", "{\"logId\":\"l1\"}");
        assertEquals(HybridResponse.CODE_206, new JSONObject(lastCallback().substring(3)).getInt("code"));
    }

    @Test
    public void stockHandsTheCallersDataToTheAccountPlugin() throws Exception {
        assertEquals(HybridResponse.CODE_206, invoke("Stock", "openStockAccount", "{}").getInt("code"));

        invoke("Stock", "openStockAccount", "{\"url\":\"https://open.example/account\",\"data\":\"u1\"}");
        assertTrue(lastCallback().endsWith("\"content\":true}"));
        JSONObject info = new JSONObject(new MemoryStorage().loadData("fxcAccountInfo"));
        assertEquals("u1", info.getString("xiaomi_id"));
        assertEquals("xiaomi_jr", info.getString("channel"));
        assertEquals("com.jalvirex.account.v4.android.ui.OpenMainActivity",
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionIsCheckedByGroupAndItsRequestAnswersWhenGranted() throws Exception {
        assertEquals(false, invoke("Permission", "checkPermission", "camera").getBoolean("content"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(true, invoke("Permission", "checkPermission", "camera").getBoolean("content"));

        invoke("Permission", "requestPermission", "[\"camera\"]");
        assertTrue(new JSONObject(lastCallback().substring(3)).getJSONObject("content").getBoolean("grantAll"));
    }

    @Test
    public void codePayOpensTheCodePayLink() throws Exception {
        assertEquals(0, invoke("CodePay", "startCodePay", null).getInt("code"));
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.xiaomi.jr.scaffold.LinkableActivity", started.getComponent().getClassName());
        assertEquals(com.xiaomi.jr.feature.codepay.CodePay.CODEPAY_DEEPLINK, started.getStringExtra("url"));
    }
}
