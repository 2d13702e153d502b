/*
 * Reads a successful HTTP response body as JSON into the given result type.
 */
package com.xiaomi.jr.cert.config;

import com.google.gson.Gson;
import com.xiaomi.jr.cert.http.CertResponse;

import java.io.IOException;

import okhttp3.Response;

public class CertResponseParser {

    public static <T extends CertResponse> T parseResponse(Response response, Class<T> clazz) {
        T ret = null;
        // Yields null for a null, unsuccessful or bodiless response, or if reading the body throws
        // IOException.
        if (response != null && response.isSuccessful() && response.body() != null) {
            try {
                String result = response.body().string();
                Gson gson = new Gson();
                // Gson's JSON syntax errors are unchecked, so they pass through uncaught.
                ret = gson.fromJson(result, clazz);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
