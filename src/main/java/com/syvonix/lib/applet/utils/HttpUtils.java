package com.syvonix.lib.applet.utils;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP helpers of the mini-program APIs.
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    /** Sends the request with the engine's HTTP client; the answer comes to callback on its thread. */
    public static void enqueue(okhttp3.Request request, okhttp3.Callback callback) {
        newCall(request).enqueue(callback);
    }

    /** A call of the request on the engine's HTTP client, to be run or cancelled by the caller. */
    public static okhttp3.Call newCall(okhttp3.Request request) {
        return OkHttpUtil.client().newCall(request);
    }

    /**
     * The header object a mini-program passes ({"name": value, ...}) as request headers; each
     * value is sent as its text, a null value is left out.
     */
    public static Map<String, String> convertHeaders(JSONObject header) {
        // Headers keep the order the object's keys come in.
        Map<String, String> headers = new LinkedHashMap<>();
        // A null header object throws here; OkHttpUtil.parseJsonToMap checks for null first.
        Iterator<String> keys = header.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            Object value = header.opt(name);
            // JSONObject.NULL is a JSON null. Other values go as their text: 1 as "1", true as
            // "true", a nested object as its JSON.
            if (value != null && value != JSONObject.NULL) {
                headers.put(name, String.valueOf(value));
            }
        }
        return headers;
    }
}
