/*
 * OkHttp interceptor that merges a parameter map into every outgoing request: into the body for
 * url-encoded form POSTs, otherwise into the URL query. Entries with empty values are skipped, and
 * a null or empty map passes the request on unchanged.
 */
package com.xiaomi.jr.cert.http;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 自动给请求添加参数
 */
public class ParamsInterceptor implements Interceptor {

    /**
     * The constructor or setParams may replace this with null; intercept treats null like an empty
     * map.
     */
    private Map<String, String> params = new HashMap<>();

    public ParamsInterceptor(Map<String, String> params) {
        this.params = params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The builder starts from the original request, so method, headers and tag carry over to
        // whichever rebuilt request is sent.
        Request.Builder builder = request.newBuilder();

        Request newRequest;
        if (this.params == null || this.params.size() <= 0) {
            newRequest = request;
        } else if (!this.isFormPost(request)) {
            newRequest = addQueryParams(request.url().newBuilder(), builder, this.params);
        } else {
            newRequest = addFormParams(request.body(), builder, this.params);
        }

        return chain.proceed(newRequest);
    }

    /**
     * True only for a method exactly equal to "POST" with a body whose media subtype is
     * x-www-form-urlencoded; "application/x-www-form-urlencoded; charset=utf-8" qualifies, while a
     * JSON body or a GET does not.
     */
    private boolean isFormPost(Request request) {
        if (!TextUtils.equals(request.method(), "POST")) {
            return false;
        } else {
            RequestBody body = request.body();
            if (body == null) {
                return false;
            } else {
                MediaType type = body.contentType();
                if (type == null) {
                    return false;
                } else {
                    return TextUtils.equals(type.subtype(), "x-www-form-urlencoded");
                }
            }
        }
    }

    /**
     * Rebuilds the form: existing fields with non-empty values are copied in their encoded form,
     * then params are encoded and appended; body x=2&y= with params {a: "1", b: ""} becomes
     * x=2&a=1. A body that is not a FormBody contributes no fields.
     */
    public static Request addFormParams(RequestBody body, Request.Builder builder, Map<String, String> params) {
        FormBody.Builder newBodyBuilder = new FormBody.Builder();
        if (body instanceof FormBody) {
            FormBody formBody = (FormBody) body;

            for (int key = 0; key < formBody.size(); ++key) {
                if (!TextUtils.isEmpty(formBody.encodedValue(key))) {
                    newBodyBuilder.addEncoded(formBody.encodedName(key), formBody.encodedValue(key));
                }
            }
        }

        if (params != null) {
            // Keys already in the form are not replaced, so a shared key ends up twice.
            for (String key1 : params.keySet()) {
                String value = params.get(key1);
                if (!TextUtils.isEmpty(value)) {
                    newBodyBuilder.add(key1, value);
                }
            }
        }

        // Replaces the body and sets the method to POST on the builder handed over from intercept.
        builder.post(newBodyBuilder.build());
        return builder.build();
    }

    /**
     * Appends each non-empty param to the URL; addQueryParameter never replaces, so /a?x=1 with
     * params {x: "2"} becomes /a?x=1&x=2, in the map's own key order.
     */
    public static Request addQueryParams(HttpUrl.Builder urlBuilder, Request.Builder builder, Map<String, String> params) {
        if (params != null) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (!TextUtils.isEmpty(value)) {
                    urlBuilder.addQueryParameter(key, value);
                }
            }
        }

        builder.url(urlBuilder.build());
        return builder.build();
    }
}
