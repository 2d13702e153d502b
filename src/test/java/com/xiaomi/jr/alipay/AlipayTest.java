package com.xiaomi.jr.alipay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.AlipayResultActivity;
import com.alipay.sdk.app.H5OpenAuthActivity;
import com.xiaomi.jr.hybrid.HybridRegistry;
import com.xiaomi.jr.web.WebFragment;
import com.xiaomi.jr.web.WebManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlipayTest {

    @Test
    public void withholdingStartsAlipaysSigningWithTheManifestsScheme() throws Exception {
        // as the app's start does (MiFiAppLifecycleImpl)
        HybridRegistry.register("Alipay", Alipay.class);
        // The page below loads from a subdomain of the one allowed host, so its bridge calls are
        // taken.
        WebManager.setAllowedHosts(new ArrayList<>(Arrays.asList("example.com")));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebFragment page = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", "https://m.example.com/pay");
        page.setArguments(args);
        // commitNow creates the WebView and its JS interface before the shadow is read on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowWebView webView = shadowOf(page.getWebView());
        WebFragment.JsInterface js = (WebFragment.JsInterface) webView.getJavascriptInterface(WebFragment.JS_INTERFACE_NAME);

        // the SDK takes no call within 3 s of the last one, counted from 0 on this clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A code of 0 means the bridge accepted the call. The signing itself goes on in the
        // activity it starts.
        assertEquals(0, new JSONObject(js.invoke("Alipay", "withholding", "{\"sign_params\":\"a=b\"}", "onPaid")).getInt("code"));
        // no Alipay app here: the SDK opens Alipay's signing page, which returns to the manifest's scheme
        Intent signing = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5OpenAuthActivity.class.getName(), activity.getPackageManager().resolveActivity(signing, 0).activityInfo.name);
        // The signing page's url carries a "scheme" parameter that is itself a URI. Its mqpScheme
        // must be the scheme the manifest registers.
        Uri wallet = Uri.parse(Uri.parse(signing.getStringExtra("url")).getQueryParameter("scheme"));
        assertEquals("mifialipay", wallet.getQueryParameter("mqpScheme"));
        // Resolving the return link checks that the manifest maps that scheme to the SDK's result
        // activity, so Alipay can hand back to the app.
        ResolveInfo back = activity.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mifialipay://result")), 0);
        assertEquals(AlipayResultActivity.class.getName(), back.activityInfo.name);
    }
}
