package com.xiaomi.youpin.webviewintercepter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.xiaomi.youpin.webviewintercepter.client.JsInterceptRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebViewInterceptorTest {

    @Test
    public void injectGivesThePageTheJsObjectWithTheHostList() {
        WebViewInterceptor.init(RuntimeEnvironment.getApplication(), okhttp3.Dns.SYSTEM);
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        WebViewInterceptor.inject(webView, Arrays.asList("m.example.com"));

        // The page script looks the object up under this name, so it must match the name
        // html_intercept.html uses (checked in the next test).
        JsInterceptRegistry registry = (JsInterceptRegistry) Shadows.shadowOf(webView).getJavascriptInterface("ypwebjsi");
        assertTrue(registry.isAllowHost("https://m.example.com/a"));
        // A scheme-relative URL counts as the listed host.
        assertTrue(registry.isAllowHost("//m.example.com/a"));
        assertFalse(registry.isAllowHost("https://other.example.com/a"));
    }

    @Test
    public void pageScriptThatFeedsTheJsObjectShipsWithTheApp() throws Exception {
        WebViewInterceptor.init(RuntimeEnvironment.getApplication(), okhttp3.Dns.SYSTEM);
        String script = com.xiaomi.youpin.webviewintercepter.util.ResponseUtils.readAssetAsString("html_intercept.html");
        assertTrue(script.contains("ypwebjsi") && script.contains("bridge.send("));
    }

    @Test
    public void pageCallsRecordTheBodiesToSendInPlaceOfTheWebView() {
        JsInterceptRegistry registry = new JsInterceptRegistry();
        // A registry made without a host list allows every host.
        assertTrue(registry.isAllowHost("https://any.example.com/"));

        registry.fetch("cb1", "{\"a\":1}", null);
        // Adds to the entry that fetch made for the same callback id rather than making a new one.
        registry.overrideMimeType("cb1", "application/json");
        assertEquals("{\"a\":1}", registry.getEntry("cb1").body);
        assertEquals("application/json", registry.getEntry("cb1").mimeType);
        assertTrue(registry.getEntry("cb1").enabled);

        // "manual" and "error" requests go out unchanged
        registry.fetch("cb2", "x", "manual");
        assertFalse(registry.getEntry("cb2").enabled);

        registry.send("cb3", "body");
        // A later "undefined" body clears the entry that an earlier send made.
        registry.send("cb3", "undefined");
        assertNull(registry.getEntry("cb3"));
        registry.fetch("cb4", "undefined", null);
        assertNull(registry.getEntry("cb4"));
    }
}
