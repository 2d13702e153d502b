package com.jalvirex.fxc.open.base.tools;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.android.thinkive.framework.view.MyWebView;
import com.jalvirex.fxc.open.base.ErrorPageWebViewClient;
import com.jalvirex.fxc.open.base.OpenWebChromeClientX5;
import com.jalvirex.fxc.open.base.OpenWebViewClientX5;

/**
 * WebView setup of the account-opening pages: debugging, clients, and the cookies the native
 * uploads share with the page.
 */
public final class WebViewCompat {

    private WebViewCompat() {
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        // This setting is static and applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(enabled);
    }

    /** Gives the page the plugin's client (status-bar mode for a full-screen page) and returns it. */
    public static ErrorPageWebViewClient setWebViewClient(MyWebView webView, Context context, boolean fullScreen) {
        if (webView == null) {
            return null;
        }
        // fullScreen is handed to the client and set once, at creation.
        OpenWebViewClientX5 client = new OpenWebViewClientX5(context, fullScreen);
        webView.setWebViewClient(client);
        return client;
    }

    public static ErrorPageWebViewClient setWebChromeClient(MyWebView webView, Context context) {
        if (webView == null) {
            return null;
        }
        OpenWebChromeClientX5 client = new OpenWebChromeClientX5(context, webView);
        webView.setWebChromeClient(client);
        return client;
    }

    /** The cookies the WebView holds for url ("" when none). */
    public static String getWebViewCookie(String url, Context context) {
        // An empty url returns "" without touching the CookieManager.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // getCookie gives "a=1; b=2" style text, or null when the url has no cookies.
        String cookie = CookieManager.getInstance().getCookie(url);
        return cookie == null ? "" : cookie;
    }

    /** Writes the cookies kept for url back into the WebView's store and flushes it. */
    public static void syncCookie(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        CookieManager manager = CookieManager.getInstance();
        // Cookies are accepted so the setCookie calls below are stored.
        manager.setAcceptCookie(true);
        String cookie = manager.getCookie(url);
        if (cookie != null) {
            // setCookie takes one cookie per call. getCookie carries only name=value pairs, so
            // each is set back without domain, path or expiry.
            for (String part : cookie.split(";")) {
                manager.setCookie(url, part.trim());
            }
        }
        // flush writes the in-memory cookies to persistent storage.
        manager.flush();
    }
}
