/*
 * Holds one process-wide pair of OkHttp clients that differ only in whether they follow redirects,
 * built once by init from a caller-supplied Dns. Both clients share a single disk cache under the
 * app cache directory and a single WebViewCookieJar, so responses cached or cookies stored through
 * one are visible to the other. init must run before getInstance, which otherwise logs an error
 * and returns null.
 */
package com.xiaomi.youpin.webviewintercepter.http;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Dns;
import okhttp3.OkHttpClient;

public class OkHttpClientProvider {

    private static OkHttpClientProvider instance;

    private final OkHttpClient noRedirectClient;
    private final OkHttpClient redirectClient;

    private OkHttpClientProvider(Context context, Dns dns) {
        final String cachePath = context.getCacheDir() + File.separator + "YPWebView_OkHttp";
        // The cache is capped at 100 * 1024 * 1024 = 104,857,600 bytes, and both clients below
        // write to this one instance.
        final Cache cache = new Cache(new File(cachePath), 100 * 1024 * 1024);
        final WebViewCookieJar cookieJar = new WebViewCookieJar();

        noRedirectClient = new OkHttpClient.Builder()
                .dns(dns)
                .retryOnConnectionFailure(true)
                .cache(cache)
                .cookieJar(cookieJar)
                .followSslRedirects(false)
                .followRedirects(false)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        redirectClient = new OkHttpClient.Builder()
                .dns(dns)
                .retryOnConnectionFailure(true)
                .cache(cache)
                .cookieJar(cookieJar)
                .followSslRedirects(true)
                .followRedirects(true)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Only the first call builds the instance; later calls are ignored, along with their context
     * and dns.
     */
    public static void init(Context context, Dns dns) {
        if (instance == null) {
            instance = new OkHttpClientProvider(context, dns);
        }
    }

    public static synchronized OkHttpClientProvider getInstance() {
        if (instance == null) {
            Log.e("OkHttpClientProvider", "Must be initialized before calling getIntance()");
        }

        return instance;
    }

    public OkHttpClient getNoRedirectClient() {
        return noRedirectClient;
    }

    public OkHttpClient getRedirectClient() {
        return redirectClient;
    }
}
