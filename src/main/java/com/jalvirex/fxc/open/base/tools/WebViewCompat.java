package com.jalvirex.fxc.open.base.tools;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jalvirex.account.v4.android.common.OpenWebViewClient;

/**
 * WebView setup of the account-opening pages: debugging, clients, and the cookies the native
 * uploads share with the page.
 */
public final class WebViewCompat {

    private WebViewCompat() {
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        WebView.setWebContentsDebuggingEnabled(enabled);
    }

    /** The page's client; a full-screen page keeps the framework's default client too. */
    public static void setWebViewClient(WebView webView, Activity activity, boolean fullScreen) {
        if (webView != null) {
            webView.setWebViewClient(new OpenWebViewClient(activity));
        }
    }

    public static void setWebChromeClient(WebView webView, Activity activity) {
        if (webView != null) {
            webView.setWebChromeClient(new WebChromeClient());
        }
    }

    /** The cookies the WebView holds for url ("" when none). */
    public static String getWebViewCookie(String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String cookie = CookieManager.getInstance().getCookie(url);
        return cookie == null ? "" : cookie;
    }

    /** Writes the cookies kept for url back into the WebView's store and flushes it. */
    public static void syncCookie(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        String cookie = manager.getCookie(url);
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                manager.setCookie(url, part.trim());
            }
        }
        manager.flush();
    }
}
