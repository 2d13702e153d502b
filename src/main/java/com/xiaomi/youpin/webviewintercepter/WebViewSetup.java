/*
 * Installs interception by replacing the WebView's client with an InterceptingWebViewClient that
 * wraps the current one, and adds the "ypwebjsi" JavaScript bridge.
 */
package com.xiaomi.youpin.webviewintercepter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.xiaomi.youpin.webviewintercepter.client.InterceptingWebViewClient;
import com.xiaomi.youpin.webviewintercepter.client.JsInterceptRegistry;

import java.util.List;

public class WebViewSetup {
    /**
     * Shared static context: WebViewInterceptor.init sets it to the application context, and
     * setupWebView fills it only while it is still null.
     */
    public static Context appContext = null;

    /**
     * 设置支持请求拦截的WebView
     * @return 如果WebView成功设置返回true，否则返回false
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "RequiresFeature"})
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static boolean setupWebView(Context context, WebView webView, @Nullable List<String> safeHostList) {
        // A null WebView is the only case that returns false.
        if (webView == null) {
            return false;
        }

        // A context set earlier by init is kept; only an unset value takes the caller's context as
        // given.
        if (appContext == null) {
            appContext = context;
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        JsInterceptRegistry registry = new JsInterceptRegistry();
        registry.setHostWhitelist(safeHostList);
        webView.addJavascriptInterface(registry, "ypwebjsi");
        // getWebViewClient needs API 26, hence the RequiresApi(O) marker. The existing client is
        // passed in, so the wrapper can forward to it.
        webView.setWebViewClient(new InterceptingWebViewClient(webView.getWebViewClient(), registry, safeHostList));

        return true;
    }
}
