package com.xiaomi.jr.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.xiaomi.jr.hybrid.HybridRegistry;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.web.WebFragment;
import com.xiaomi.jr.web.WebManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlipayTest {

    @Test
    public void withholdingNeedsTheAppsSchemeThenAnswersWithAlipaysResult() throws Exception {
        // as the app's start does (MiFiAppLifecycleImpl)
        HybridRegistry.register("Alipay", Alipay.class);
        WebManager.setAllowedHosts(new ArrayList<>(Arrays.asList("example.com")));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebFragment page = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", "https://m.example.com/pay");
        page.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowWebView webView = shadowOf(page.getWebView());
        WebFragment.JsInterface js = (WebFragment.JsInterface) webView.getJavascriptInterface(WebFragment.JS_INTERFACE_NAME);
        String data = "{\"sign_params\":\"a=b\"}";

        // without the scheme in the manifest nothing is started
        assertEquals(HybridResponse.CODE_204, new JSONObject(js.invoke("Alipay", "withholding", data, "onPaid")).getInt("content"));

        Bundle meta = new Bundle();
        meta.putString("ALIPAY_WITHHOLDING_SCHEME", "mifi");
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;
        // the SDK's answer goes back to the page's callback
        assertEquals(0, new JSONObject(js.invoke("Alipay", "withholding", data, "onPaid")).getInt("code"));
        for (int i = 0; i < 100 && webView.getLastEvaluatedJavascript() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String script = webView.getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("onPaid('"));
        JSONObject result = new JSONObject(script.substring(8, script.lastIndexOf('\''))).getJSONObject("content");
        assertTrue(result.has("resultCode"));
    }
}
