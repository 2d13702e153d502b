/*
 * An okhttp interceptor that adds a "signature" query parameter to requests made for a logged-in
 * account. A request is skipped when its RequestOptions tag says no login is needed or when its
 * AccountHint tag has no security value. POST requests are signed over their form fields and other
 * methods over their query. In both cases parameters with the same name collapse to one before
 * signing, and the request is rebuilt from that collapsed set so that the server sees exactly what
 * was signed.
 */
package com.norlatix.common.signature;

import android.text.TextUtils;

import com.norlatix.common.data.CryptoUtils;
import com.norlatix.common.http.RequestOptions;
import com.norlatix.common.request.RequestUtils;
import com.norlatix.common.util.WalletLogger;
import com.xiaomi.jr.account.AccountHint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SignInterceptor implements Interceptor {
    @Override
    public Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        RequestOptions options = request.tag(RequestOptions.class);

        // The login check comes first, so a request that needs no login is never signed even if it
        // carries an AccountHint.
        if (options != null && !options.getNeedLogin()) {
            return chain.proceed(request);
        }

        AccountHint hint = request.tag(AccountHint.class);
        if (hint == null || TextUtils.isEmpty(hint.security)) {
            return chain.proceed(request);
        }

        String security = hint.security;
        Request signedReq = RequestUtils.isPost(request)
                ? signForm(request, security) : signQuery(request, security);
        return chain.proceed(signedReq);
    }

    private Request signForm(Request request, String security) {
        // A POST without a form body is sent without a signature.
        if (!(request.body() instanceof FormBody)) {
            WalletLogger.error(
                    "shouldn't reach here, in request " + request.toString());
            return request;
        }
        FormBody formBody = (FormBody) request.body();

        TreeMap<String, String> requestMap = new TreeMap<>();
        for (int index = 0; index < formBody.size(); index++) {
            // The TreeMap sorts names and keeps only the last value for a repeated name.
            requestMap.put(formBody.name(index), formBody.value(index));
        }

        String signature = buildSignature(request.method(), request.url().url().getPath(),
                requestMap, security);
        // A smaller map means the form had repeated names, so the body is rebuilt in sorted order
        // from the values that were signed. Otherwise the original body is sent unchanged.
        if (requestMap.size() < formBody.size()) {
            FormBody.Builder builder = new FormBody.Builder();
            for (String entry : requestMap.keySet()) {
                builder.add(entry, requestMap.get(entry));
            }
            request = request.newBuilder().post(builder.build()).build();
        }

        // Even for a POST the signature goes into the URL query, not the form; it is added after
        // signing, so it is not part of the signed string.
        HttpUrl url = request.url().newBuilder().addQueryParameter("signature", signature).build();
        return request.newBuilder().url(url).build();
    }

    private Request signQuery(Request request, String security) {
        HttpUrl url = request.url();
        TreeMap<String, String> requestMap = new TreeMap<>();
        for (int index = 0; index < url.querySize(); index++) {
            // Values are read decoded, and a name with no value is stored as null.
            requestMap.put(url.queryParameterName(index), url.queryParameterValue(index));
        }

        String signature = buildSignature(request.method(), url.uri().getPath(), requestMap,
                security);

        HttpUrl.Builder urlBuilder;
        // Example: a=1&b=2&a=3 gives a map of {a=3, b=2}, which is smaller than the three
        // parameters, so the query is rebuilt as a=3&b=2.
        if (requestMap.size() < url.querySize()) {
            // duplicated query names: keep scheme, host and path, rebuild the query
            urlBuilder = url.newBuilder().query(null);
            for (String entry : requestMap.keySet()) {
                urlBuilder.addQueryParameter(entry, requestMap.get(entry));
            }
        } else {
            // With no repeated names the original query order is kept; only the signed string is
            // sorted.
            urlBuilder = url.newBuilder();
        }

        url = urlBuilder.addQueryParameter("signature", signature).build();
        return request.newBuilder().url(url).build();
    }

    /**
     * Joins method, path, sorted non-empty params and the key with "&amp;" and digests the result.
     *
     * @param httpMethod httpMethod e.g. GET
     * @param uri        uri used in the request, not contain domain
     * @param params     params used in the request
     * @param hmacKey    key appended last, see {@link AccountHint#security}
     * @return a signature value of the HTTP request
     */
    private String buildSignature(
            String httpMethod, String uri, TreeMap<String, String> params, String hmacKey) {
        // Example: GET on /api/x with b=2, a=1 and c empty, and key k, joins to
        // "GET&/api/x&a=1&b=2&k" before the digest.
        List<String> strings = new ArrayList<>();

        if (!TextUtils.isEmpty(httpMethod)) {
            // The method is upper-cased, so a lowercase method signs the same as its uppercase
            // form.
            strings.add(httpMethod.toUpperCase());
        }

        if (!TextUtils.isEmpty(uri)) {
            strings.add(uri);
        }

        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue();
                // Parameters with empty or null values are left out of the signed string, although
                // they are still sent.
                if (TextUtils.isEmpty(value)) {

                    continue;
                }
                strings.add(String.format("%s=%s", entry.getKey(), value));
            }
        }

        if (!TextUtils.isEmpty(hmacKey)) {
            strings.add(hmacKey);
        }

        // Empty parts are skipped rather than joined as empty fields, so no doubled "&" appears.
        return digest(TextUtils.join("&", strings));
    }

    private String digest(String source) {
        byte[] bytes = CryptoUtils.hashBytes(source);
        // When the hash gives null, the signature is null and is added to the URL as a parameter
        // with no value.
        return bytes == null ? null : CryptoUtils.encodeToString(bytes);
    }
}
