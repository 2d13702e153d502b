/*
 * Static helpers for okhttp requests: prebuilt Client-control header strings, pruning of parameter
 * maps, and reading request or response bodies as UTF-8 text without using up the response.
 */
package com.norlatix.common.request;

import android.text.TextUtils;

import com.norlatix.common.data.DeviceInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

public class RequestUtils {

    /**
     * Each constant has the form "Client-control:noLogin", that is, the header name and value
     * joined by a colon.
     */
    public static final String headerNoLogin
            = RequestConstants.clientControl + ":" + RequestConstants.noLogin;
    public static final String headerNoEncrypt
            = RequestConstants.clientControl + ":" + RequestConstants.noEncrypt;
    public static final String headerNoUploadDevice
            = RequestConstants.clientControl + ":" + RequestConstants.noUploadDevice;
    public static final String headerNeedCheckDevice
            = RequestConstants.clientControl + ":" + RequestConstants.needCheckDevice;
    public static final String headerNeedGmcFca
            = RequestConstants.clientControl + ":" + RequestConstants.needGmcFca;

    /**
     * Edits the given map in place and returns that same map; a null or empty map is returned as
     * is.
     */
    public static Map<String, Object> removeEmptyEntries(Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return params;
        }

        Iterator<String> ite = params.keySet().iterator();
        while (ite.hasNext()) {
            String key = ite.next();
            Object value = params.get(key);
            // Removes null or empty keys and null values; empty string values are kept.
            if (TextUtils.isEmpty(key) || value == null) {
                // Removal goes through the iterator so the key set can change while it is being
                // walked.
                ite.remove();
            }
        }
        return params;
    }

    public static boolean isPost(Request request) {
        return TextUtils.equals(request.method(), "POST");
    }

    public static String readRequestBody(Request request) {
        String ret = null;
        try {
            if (request.body() != null) {
                okio.Buffer sink = new okio.Buffer();
                // Writes the body into a temporary buffer. Gives null when there is no body or
                // when writing throws IOException.
                request.body().writeTo(sink);
                ret = sink.readUtf8();
            }
        } catch (IOException ignore) {
        }
        return ret;
    }

    public static String readResponseBody(Response response) {
        String ret = null;
        try {
            BufferedSource source = response.body().source();
            // Buffers the whole body in memory.
            source.request(Long.MAX_VALUE);
            Buffer clone = source.buffer();
            if (response.body().contentLength() != 0) {
                // Reads from a clone of the buffer, so the body stays unread for whoever consumes
                // the response next. A length of 0 gives null, while an unknown length (-1) is
                // still read; any exception also gives null.
                ret = clone.clone().readUtf8();
            }
        } catch (Exception ignore) {
        }
        return ret;
    }

    private Map<String, Object> collectDeviceInfo() {
        // Collects language, country, app package, signature, version and network details under
        // short keys such as "la" and "co".
        Map<String, Object> mapEntries = new HashMap<>();
        mapEntries.put("la", DeviceInfo.getLanguage());
        mapEntries.put("co", DeviceInfo.getCountry());
        mapEntries.put("package", DeviceInfo.getAppInfo().getPackageName());
        mapEntries.put("apkSign", DeviceInfo.getAppInfo().getApkSign());
        mapEntries.put("version", DeviceInfo.getAppInfo().getVersionName());
        mapEntries.put("versionCode", DeviceInfo.getAppInfo().getVersionCode());
        mapEntries.put("networkType", DeviceInfo.getNetworkType());
        mapEntries.put("networkMeter", DeviceInfo.getNetworkMeter());

        return mapEntries;
    }
}
