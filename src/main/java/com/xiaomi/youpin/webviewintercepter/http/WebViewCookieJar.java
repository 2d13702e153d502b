/*
 * Bridges OkHttp's cookie handling to the WebView CookieManager, so requests made through OkHttp
 * send and store the same cookies the WebView sees. Both methods are synchronized on the jar
 * instance.
 */
package com.xiaomi.youpin.webviewintercepter.http;

import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Sync webview cookie
 */
public class WebViewCookieJar implements CookieJar {

    @NonNull
    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        // A null or empty cookie string for the URL yields an empty list, never null.
        List<Cookie> finalCookies = new ArrayList<>();
        CookieManager cookieManager = CookieManager.getInstance();

        final String cookieString = cookieManager.getCookie(url.toString());

        if (!TextUtils.isEmpty(cookieString)) {
            final String[] cookies = cookieString.split(";");
            for (String cookie : cookies) {
                // Cookie.parse returns null for a fragment it cannot parse; such fragments are
                // skipped rather than failing the request.
                Cookie _cookie = Cookie.parse(url, cookie);
                if (_cookie != null) {
                    finalCookies.add(_cookie);
                }
            }
        }
        return finalCookies;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        final CookieManager webViewCookieManager = CookieManager.getInstance();
        webViewCookieManager.setAcceptCookie(true);

        // Each cookie is stored under the full request URL in the Set-Cookie form produced by
        // Cookie.toString.
        for (Cookie cookie : cookies) {
            webViewCookieManager.setCookie(url.toString(), cookie.toString());
        }
    }
}
