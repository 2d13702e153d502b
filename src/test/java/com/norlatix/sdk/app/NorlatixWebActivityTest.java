package com.norlatix.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.braneto.internal.hybrid.JsInterface;
import com.norlatix.installment.InstallmentEntryActivity;
import com.norlatix.sdk.NorlatixFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NorlatixWebActivityTest {

    @Test
    public void thePageScriptSetsTheResultThatLeavingThePageReturns() {
        // as InstallmentWebImpl opens the checkout page
        Intent intent = new Intent().putExtra(WebConstants.KEY_URL, "https://m.checkout.example/credit/installment?a=1");
        NorlatixWebActivity page = Robolectric.buildActivity(NorlatixWebActivity.class, intent).setup().get();
        assertEquals("https://m.checkout.example/credit/installment?a=1", shadowOf(page.mWebView).getLastLoadedUrl());

        NorlatixJsInterface script = (NorlatixJsInterface) shadowOf(page.mWebView).getJavascriptInterface("Norlatix");
        script.setResult("{\"code\":0,\"message\":\"paid\",\"result\":\"{\\\"orderId\\\":\\\"7\\\",\\\"n\\\":3}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        page.onBackPressed();

        assertTrue(page.isFinishing());
        ShadowActivity shadow = shadowOf(page);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(0, shadow.getResultIntent().getIntExtra("code", -1));
        assertEquals("7", shadow.getResultIntent().getBundleExtra("result").getString("orderId"));
        assertEquals("3", shadow.getResultIntent().getBundleExtra("result").getString("n"));
    }

    @Test
    public void anInstalmentPaidOnTheWebOpensTheCheckoutPage() {
        // a host app without the wallet's instalment screen pays on the web checkout
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(host.getPackageManager()).removeActivity(new ComponentName(host, InstallmentEntryActivity.class));
        NorlatixFactory.getInstallment(host, null).pay(host, "{\"b\":\"2\",\"a\":\"1\"}", null);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(NorlatixWebActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("https://m.checkout.example/credit/installment?a=1&b=2",
                started.intent.getStringExtra(WebConstants.KEY_URL));
    }

    @Test
    public void aPageWithoutUrlOrAnUnreadableResultReturnsCanceled() {
        NorlatixWebActivity empty = Robolectric.buildActivity(NorlatixWebActivity.class, new Intent()).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals(7, shadowOf(empty).getResultIntent().getIntExtra("code", -1));

        NorlatixWebActivity page = Robolectric.buildActivity(NorlatixWebActivity.class,
                new Intent().putExtra(WebConstants.KEY_URL, "https://m.checkout.example/x")).setup().get();
        page.setResult("not json");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        assertEquals(2, shadowOf(page).getResultIntent().getIntExtra("code", -1));
    }

    @Test
    public void thePageScriptReachesTheHybridFeaturesThroughTheBridge() throws Exception {
        String url = "https://api.wallet.example/app/pay";
        NorlatixWebActivity page = Robolectric.buildActivity(NorlatixWebActivity.class,
                new Intent().putExtra(WebConstants.KEY_URL, url)).setup().get();
        shadowOf(page.mWebView).getWebViewClient().onPageStarted(page.mWebView, url, null);
        JsInterface bridge = (JsInterface) shadowOf(page.mWebView).getJavascriptInterface(JsInterface.INTERFACE_NAME);

        // a config the app did not sign is refused
        String unsigned = new JSONObject().put("content", new JSONObject()
                .put("expires", System.currentTimeMillis() + 86400000L)
                .put("features", new org.json.JSONArray().put(new JSONObject().put("name", "WebView")))
                .put("permissions", new org.json.JSONArray().put(new JSONObject().put("uri", "https://*.wallet.example")))
                .toString()).toString();
        assertEquals(202, new JSONObject(bridge.config(unsigned)).getInt("code"));
        assertEquals(0, new JSONObject(bridge.lookup("SmsCaptcha", "start")).getInt("code"));
        assertEquals(0, new JSONObject(bridge.invoke("Navigator", "finish", null, null)).getInt("code"));
        assertTrue(page.isFinishing());
    }
}
