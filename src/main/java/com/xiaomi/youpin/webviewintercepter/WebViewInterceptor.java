/*
 * Static entry points that add request interception to a WebView while leaving its WebViewClient
 * in place. init stores the application context and sets up the shared OkHttp client with the
 * given Dns. inject registers a JavaScript bridge named "ypwebjsi" and stores an
 * InterceptingWebViewClient in a view tag. The host's own client must then call
 * shouldInterceptRequest to send requests through it.
 */
package com.xiaomi.youpin.webviewintercepter;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.xiaomi.youpin.webviewintercepter.client.InterceptingWebViewClient;
import com.xiaomi.youpin.webviewintercepter.client.JsInterceptRegistry;
import com.xiaomi.youpin.webviewintercepter.http.OkHttpClientProvider;

import java.util.List;

import okhttp3.Dns;

public class WebViewInterceptor {
    public static boolean enabled = false;
    private static final int viewTagKey = 644833839;

    public static void init(Context context, Dns dns) {
        WebViewSetup.appContext = context.getApplicationContext();
        OkHttpClientProvider.init(context, dns);
    }

    /**
     * Each call builds a new registry and client and overwrites the earlier tag. The client wraps
     * no other client (null), and safeHostList may be null.
     */
    public static void inject(WebView webView, @Nullable List<String> safeHostList) {
        JsInterceptRegistry registry = new JsInterceptRegistry();
        registry.setHostWhitelist(safeHostList);
        webView.addJavascriptInterface(registry, "ypwebjsi");

        // 通过 setTag 方法将拦截客户端直接存储到 WebView 的标签中
        InterceptingWebViewClient client = new InterceptingWebViewClient(null, registry, safeHostList);
        webView.setTag(viewTagKey, client);
    }

    /**
     * Returns null for a WebView that inject never tagged, so the WebView loads that request
     * itself.
     */
    public static WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        // 从WebView的标签中读取拦截客户端对象
        InterceptingWebViewClient client = (InterceptingWebViewClient) webView.getTag(viewTagKey);
        if (client != null) {
            // 调用拦截客户端进行请求处理
            return client.shouldInterceptRequest(webView, request);
        }
        // 拦截客户端对象为空，返回 null 表示不拦截该请求
        return null;
    }
}
