/*
 * Stores one InterceptEntry per callback key, written by page script through the JavaScript-bridge
 * methods and read by InterceptingWebViewClient when a sub-request carrying that key arrives.
 * fetch, send and sendBeacon record the body to replay; overrideMimeType records the mime type to
 * answer with, and isAllowHost lets script check a URL against the optional host whitelist.
 */
package com.xiaomi.youpin.webviewintercepter.client;

import android.webkit.JavascriptInterface;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;

import okhttp3.HttpUrl;

public class JsInterceptRegistry {

    private final HashMap<String, InterceptEntry> entries = new HashMap<>();
    private List<String> hostWhitelist;

    public InterceptEntry getEntry(String callback) {
        return entries.get(callback);
    }

    private void removeEntry(String callback) {
        entries.remove(callback);
    }

    @JavascriptInterface
    public void fetch(String callback, String body, String params) {
        // A body of "undefined" is ignored, leaving any existing entry as it was.
        if (body != null && body.equalsIgnoreCase("undefined")) {
            return;
        }
        boolean enabled = true;
        // "error" or "manual" disables the entry, so fetchAjax returns null and the WebView
        // performs this request itself.
        if (params != null && (params.equalsIgnoreCase("error") || params.equalsIgnoreCase("manual"))) {
            enabled = false;
        }
        InterceptEntry entry = getEntry(callback);
        if (entry == null) {
            entry = new InterceptEntry(callback, null, body, enabled);
            putEntry(callback, entry);
        } else {
            entry.body = body;
            entry.enabled = enabled;
        }
    }

    @JavascriptInterface
    public boolean isAllowHost(String url) {
        if (hostWhitelist == null) {
            return true;
        }
        if (url.startsWith("//")) {
            url = "https:" + url;
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return true;
        }
        String host = httpUrl.host();
        if (hostWhitelist.contains(host)) {
            return true;
        }
        return false;
    }

    @JavascriptInterface
    public void overrideMimeType(String callback, String mimeType) {
        // An empty or null key is ignored, since no request could carry it.
        if (callback == null || callback.isEmpty()) {
            return;
        }
        InterceptEntry entry = getEntry(callback);
        if (entry == null) {
            entry = new InterceptEntry(callback, mimeType, null, true);
            putEntry(callback, entry);
        } else {
            entry.url = callback;
            entry.mimeType = mimeType;
        }
    }

    @JavascriptInterface
    public void send(String callback, String body) {
        // Unlike fetch and sendBeacon, an "undefined" body here removes the whole entry, including
        // any mime override, so that request falls back to a plain fetch.
        if (body != null && body.equalsIgnoreCase("undefined")) {
            if (callback != null) {
                removeEntry(callback);
            }
            return;
        }
        if (callback == null || callback.isEmpty()) {
            return;
        }
        InterceptEntry entry = getEntry(callback);
        if (entry == null) {
            entry = new InterceptEntry(callback, null, body, true);
            putEntry(callback, entry);
        } else {
            entry.body = body;
        }
    }

    @JavascriptInterface
    public void sendBeacon(String callback, String body) {
        if (body != null && body.equalsIgnoreCase("undefined")) {
            return;
        }
        InterceptEntry entry = getEntry(callback);
        if (entry == null) {
            entry = new InterceptEntry(callback, null, body, true);
            putEntry(callback, entry);
        } else {
            entry.body = body;
        }
    }

    private void putEntry(String callback, InterceptEntry entry) {
        entries.put(callback, entry);
    }

    public void setHostWhitelist(@Nullable List<String> hostWhitelist) {
        this.hostWhitelist = hostWhitelist;
    }
}
