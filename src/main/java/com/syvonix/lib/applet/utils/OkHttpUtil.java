package com.syvonix.lib.applet.utils;

import com.syvonix.lib.applet.display.OkHttpExtensionsKt;
import com.syvonix.lib.applet.sign.FinAppletHostnameVerifier;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * The OkHttpClient the mini-program network APIs share (the applet's cookies, TLS compatibility,
 * its domains' certificates),
 * and the JSON-to-map form of their header and form-data objects.
 */
public final class OkHttpUtil {

    /**
     * This is volatile so a thread that skips the lock sees the client fully built.
     */
    private static volatile OkHttpClient client;

    private OkHttpUtil() {
    }

    public static OkHttpClient getOkHttpClient() {
        if (client == null) {
            synchronized (OkHttpUtil.class) {
                // The second check under the lock keeps two first callers from building two
                // clients.
                if (client == null) {
                    client = OkHttpExtensionsKt.setCookieJar(
                            OkHttpExtensionsKt.sslSocketCompat(new OkHttpClient.Builder()))
                            .hostnameVerifier(new FinAppletHostnameVerifier()).build();
                }
            }
        }
        return client;
    }

    public static OkHttpClient client() {
        return getOkHttpClient();
    }

    /** A null object gives an empty map. */
    public static Map<String, String> parseJsonToMap(JSONObject json) {
        // Collections.emptyMap can't be written to, so callers must not add to the map they get.
        return json == null ? Collections.<String, String>emptyMap() : HttpUtils.convertHeaders(json);
    }
}
