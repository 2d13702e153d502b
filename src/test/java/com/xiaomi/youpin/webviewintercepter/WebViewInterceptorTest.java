package com.xiaomi.youpin.webviewintercepter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.xiaomi.youpin.webviewintercepter.client.JsInterceptRegistry;
import com.xiaomi.youpin.webviewintercepter.http.OkHttpClientProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class WebViewInterceptorTest {

    @Test
    public void injectGivesThePageTheJsObjectWithTheHostList() {
        WebViewInterceptor.init(RuntimeEnvironment.getApplication(), okhttp3.Dns.SYSTEM);
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        WebViewInterceptor.inject(webView, Arrays.asList("m.example.com"));

        JsInterceptRegistry registry = (JsInterceptRegistry) Shadows.shadowOf(webView).getJavascriptInterface("ypwebjsi");
        assertTrue(registry.isAllowHost("https://m.example.com/a"));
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
        assertTrue(registry.isAllowHost("https://any.example.com/"));

        registry.fetch("cb1", "{\"a\":1}", null);
        registry.overrideMimeType("cb1", "application/json");
        assertEquals("{\"a\":1}", registry.getEntry("cb1").body);
        assertEquals("application/json", registry.getEntry("cb1").mimeType);
        assertTrue(registry.getEntry("cb1").enabled);

        // "manual" and "error" requests go out unchanged
        registry.fetch("cb2", "x", "manual");
        assertFalse(registry.getEntry("cb2").enabled);

        registry.send("cb3", "body");
        registry.send("cb3", "undefined");
        assertNull(registry.getEntry("cb3"));
        registry.fetch("cb4", "undefined", null);
        assertNull(registry.getEntry("cb4"));
    }

    private final List<String> served = new ArrayList<>();
    private final Map<Field, Object> realClients = new HashMap<>();

    @After
    public void restoreClients() throws Exception {
        for (Map.Entry<Field, Object> client : realClients.entrySet()) {
            client.getKey().set(OkHttpClientProvider.getInstance(), client.getValue());
        }
    }

    /** The server: every request the interceptor sends is answered with this status and Location. */
    private void serveEveryRequest(final int code, final String location) throws Exception {
        for (String name : new String[]{"noRedirectClient", "redirectClient"}) {
            Field field = OkHttpClientProvider.class.getDeclaredField(name);
            field.setAccessible(true);
            OkHttpClient client = (OkHttpClient) field.get(OkHttpClientProvider.getInstance());
            realClients.put(field, client);
            field.set(OkHttpClientProvider.getInstance(), client.newBuilder().addInterceptor(chain -> {
                served.add(chain.request().method());
                Response.Builder answer = new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                        .code(code).message("OK").body(ResponseBody.create(MediaType.parse("text/html"), "<html></html>"));
                return (location != null ? answer.header("Location", location) : answer).build();
            }).build());
        }
    }

    private WebView interceptedWebView() {
        WebViewInterceptor.init(RuntimeEnvironment.getApplication(), okhttp3.Dns.SYSTEM);
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        WebViewInterceptor.inject(webView, Arrays.asList("m.example.com"));
        return webView;
    }

    /** The WebView asks about its main frame's request on a thread of its own. */
    private static WebResourceResponse loadPage(final WebView webView, final String method, final String url) throws Exception {
        final WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        Future<WebResourceResponse> answer = Executors.newSingleThreadExecutor()
                .submit(() -> WebViewInterceptor.shouldInterceptRequest(webView, request));
        while (!answer.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return answer.get();
    }

    @Test
    public void postedFormPageIsLeftToTheWebViewNotSentAgainAsGet() throws Exception {
        WebView webView = interceptedWebView();
        serveEveryRequest(200, null);

        assertNull(loadPage(webView, "POST", "https://m.example.com/order/submit"));
        assertTrue(served.toString(), served.isEmpty());
    }

    @Test
    public void pageRedirectedToAPathOpensThatPathOnItsHost() throws Exception {
        WebView webView = interceptedWebView();
        serveEveryRequest(302, "/login?from=order");

        loadPage(webView, "GET", "https://m.example.com/order/list");
        assertEquals("https://m.example.com/login?from=order", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void nativeRequestToAnHttpsPageCarriesItsSecureCookie() {
        WebViewInterceptor.init(RuntimeEnvironment.getApplication(), okhttp3.Dns.SYSTEM);
        CookieManager.getInstance().setCookie("https://m.example.com/", "sid=abc; Secure");

        List<Cookie> cookies = OkHttpClientProvider.getInstance().getRedirectClient().cookieJar()
                .loadForRequest(HttpUrl.get("https://m.example.com/order/list"));
        assertEquals(cookies.toString(), 1, cookies.size());
        assertEquals("abc", cookies.get(0).value());
    }
}
