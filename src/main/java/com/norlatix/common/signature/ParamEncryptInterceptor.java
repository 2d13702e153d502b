/*
 * Encrypts request parameters with the security value of the AccountHint tag and decrypts
 * successful responses with the same key. It runs unless RequestOptions disable encryption or the
 * hint's security value is missing or empty. POST form fields are encrypted in the body, and the
 * query values of other requests in the URL. A POST whose body is not a form is sent as it is, but
 * its response is still decrypted.
 */
package com.norlatix.common.signature;

import android.text.TextUtils;

import com.norlatix.common.data.CryptoUtils;
import com.norlatix.common.http.RequestOptions;
import com.norlatix.common.request.RequestUtils;
import com.norlatix.common.util.WalletLogger;
import com.xiaomi.jr.account.AccountHint;

import java.io.IOException;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 加密
 */
public final class ParamEncryptInterceptor implements Interceptor {
    private static final String LOG_TAG = "Norlatix_http_paramEncrypt";

    /**
     * queryParameter returns only the first value of a key, and setQueryParameter replaces all its
     * values, so a repeated key leaves with one encrypted value. Empty values are removed. When
     * encryption yields empty text, the plain value stays in the URL.
     */
    private Request encryptQueryParams(Request request, String securityKey) {
        HttpUrl url = request.url();
        HttpUrl.Builder httpUrlBuilder = url.newBuilder();
        Set<String> keys = url.queryParameterNames();
        for (String key : keys) {
            String value = url.queryParameter(key);
            if (TextUtils.isEmpty(value)) {
                httpUrlBuilder.removeAllQueryParameters(key);
                continue;
            }
            String securityValue = CryptoUtils.encrypt(value, securityKey);
            if (!TextUtils.isEmpty(securityValue)) {
                httpUrlBuilder.setQueryParameter(key, securityValue);
            }
        }
        // The rebuilt request is set to GET.
        return request.newBuilder()
                .url(httpUrlBuilder.build())
                .get()
                .build();
    }

    /**
     * Builds a new form body with each value encrypted under its original name. A field whose
     * encrypted value is empty is left out of the body, unlike the query path, which keeps the
     * plain value.
     */
    private Request encryptFormBody(Request request, String securityKey) {
        if (!(request.body() instanceof FormBody)) {
            return request;
        }

        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        FormBody formBody = (FormBody) request.body();
        for (int i = 0; i < formBody.size(); i++) {
            String securityValue = CryptoUtils.encrypt(formBody.value(i), securityKey);
            if (!TextUtils.isEmpty(securityValue)) {
                formBodyBuilder.add(formBody.name(i), securityValue);
            }
        }

        return request.newBuilder()
                .post(formBodyBuilder.build())
                .build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestOptions options = request.tag(RequestOptions.class);
        // Only a tag that explicitly turns encryption off skips this step; with no tag, encryption
        // runs.
        if (options != null && !options.getNeedEncrypt()) {
            return chain.proceed(request);
        }

        AccountHint hint = request.tag(AccountHint.class);
        if (hint == null || TextUtils.isEmpty(hint.security)) {
            return chain.proceed(request);
        }
        String securityKey = hint.security;
        if (RequestUtils.isPost(request)) {
            request = encryptFormBody(request, securityKey);
        } else {
            request = encryptQueryParams(request, securityKey);
        }
        Response response = chain.proceed(request);
        return decryptResponse(response, securityKey);
    }

    private Response decryptResponse(Response response, String securityKey) {
        // A 401 response, any non-2xx response, or an empty key returns the response as it is.
        if (response.code() != 401
                && response.isSuccessful()
                && !TextUtils.isEmpty(securityKey)) {
            ResponseBody srcBody = response.body();
            if (srcBody == null) {
                WalletLogger.debug(LOG_TAG, "process response body is null");
                return response;
            }
            String src = RequestUtils.readResponseBody(response);
            String content = CryptoUtils.decrypt(src, securityKey);
            if (TextUtils.isEmpty(content)) {
                WalletLogger.debug(LOG_TAG, "decode response body is empty");
                return response;
            }
            WalletLogger.debug(LOG_TAG, "decode response");
            // The decrypted text becomes the new body with the original content type.
            // Response.newBuilder copies the original headers unchanged.
            ResponseBody body = ResponseBody.create(srcBody.contentType(), content);
            return response.newBuilder()
                    .body(body)
                    .build();
        }
        return response;
    }
}
