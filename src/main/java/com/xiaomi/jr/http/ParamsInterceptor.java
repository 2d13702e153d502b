/*
 * OkHttp interceptor that stamps every request with a random X-Request-ID. When a parameter map is
 * set, it also merges that map into the request. The map is added as form fields when form mode is
 * on and the request is a url-encoded POST. Otherwise it is added as URL query parameters. Despite
 * its name, the headers map never becomes HTTP headers. The two static helpers are also reused by
 * SimpleHttpRequest to build requests directly.
 */
package com.xiaomi.jr.http;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ParamsInterceptor implements Interceptor {

    /**
     * Extra parameters merged into each request; null or empty means requests only get the request
     * ID.
     */
    private Map<String, String> headers;

    /**
     * Enables the form-body path; when false, every request receives the parameters in its query
     * string, POST bodies included.
     */
    private boolean formEncoded;

    /**
     * Defaults to query-string mode.
     */
    public ParamsInterceptor() {
        this(false);
    }

    public void setHeaders(@Nullable Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // A new UUID per call, so each retry through this chain gets a different ID; the builder
        // keeps the header on both paths below.
        builder.addHeader("X-Request-ID", UUID.randomUUID().toString());
        if (headers == null || headers.isEmpty()) {
            return chain.proceed(builder.build());
        }

        Request preRequest;
        // Only a POST whose body has subtype x-www-form-urlencoded takes the form path; a JSON
        // POST gets query parameters.
        if (isFormPost(request)) {
            preRequest = addFormParams(request.body(), builder, headers);
        } else {
            preRequest = addQueryParams(request.url().newBuilder(), builder, headers);
        }
        return chain.proceed(preRequest);
    }

    public ParamsInterceptor(boolean formEncoded) {
        this.formEncoded = formEncoded;
    }

    private boolean isFormPost(Request request) {
        if (!formEncoded) {
            return false;
        }

        if (!TextUtils.equals(request.method(), "POST")) {
            return false;
        }
        RequestBody body = request.body();
        if (body == null) {
            return false;
        }

        MediaType mediaType = body.contentType();
        if (mediaType == null) {
            return false;
        }
        if (!TextUtils.equals(mediaType.subtype(), "x-www-form-urlencoded")) {
            return false;
        }

        return true;
    }

    /**
     * 使用 form 方式的 post 方法，使用请求 body，原有的数据使用 encoded 的方式处理，避免了重复 decode
     */
    static Request addFormParams(RequestBody originBody, Request.Builder builder, Map<String, String> preParams) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        // Only a FormBody's fields are copied, already encoded, in their original order and
        // without their empty-valued fields; the new fields follow in map iteration order. For
        // example, a body a=1 plus {b: 2} gives a=1&b=2.
        if (originBody instanceof FormBody) {
            FormBody body = (FormBody) originBody;
            for (int i = 0; i < body.size(); i++) {
                if (!TextUtils.isEmpty(body.encodedValue(i))) {
                    bodyBuilder.addEncoded(body.encodedName(i), body.encodedValue(i));
                }
            }
        }
        // Unlike the copied fields, these values go through add, which encodes them; empty or null
        // values are dropped.
        if (preParams != null) {
            for (String key : preParams.keySet()) {
                String value = preParams.get(key);
                if (!TextUtils.isEmpty(value)) {
                    bodyBuilder.add(key, value);
                }
            }
        }

        builder.post(bodyBuilder.build());
        return builder.build();
    }

    static Request addQueryParams(HttpUrl.Builder urlBuilder, Request.Builder requestBuilder, Map<String, String> preParams) {
        if (preParams != null) {
            for (String key : preParams.keySet()) {
                String value = preParams.get(key);
                if (!TextUtils.isEmpty(value)) {
                    // A parameter that addQueryParameter rejects is logged and skipped, so the
                    // remaining parameters are still applied.
                    try {
                        urlBuilder.addQueryParameter(key, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        HttpUrl newUrl = urlBuilder.build();
        return requestBuilder.url(newUrl).build();
    }
}
