package com.xiaomi.jr.http;

import android.text.TextUtils;

import com.xiaomi.jr.common.opt.UncheckedException;
import com.xiaomi.jr.common.utils.HashUtils;
import com.xiaomi.jr.http.utils.UrlEncodeUtils;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds a "sign" parameter to GET queries and form POST bodies; other methods and non-form POST
 * bodies pass through unchanged.
 */
public class MifiParamsSignInterceptor implements Interceptor {

    private static final String SIGN_PARAM = "sign";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // TreeMap keeps params sorted by key, which fixes the order in the signed string; a
        // repeated name keeps only its last value.
        TreeMap<String, String> paramsMap = new TreeMap<>();
        switch (request.method()) {
            case "GET":
                HttpUrl url = request.url();
                for (int i = 0; i < url.querySize(); i++) {
                    paramsMap.put(url.queryParameterName(i), url.queryParameterValue(i));
                }
                HttpUrl.Builder urlBuilder = url.newBuilder();
                String signGet = getSignature(request, paramsMap);
                if (!TextUtils.isEmpty(signGet)) {
                    urlBuilder.addQueryParameter(SIGN_PARAM, signGet);
                }
                // An existing "sign" query parameter is kept and a second one is appended.
                request = builder.url(urlBuilder.build()).build();
                break;
            case "POST":
                if (request.body() instanceof FormBody) {
                    FormBody.Builder bodyBuilder = new FormBody.Builder();
                    FormBody formBody = (FormBody) request.body();

                    // Decoded params go into the sign map, encoded ones are copied into the new body
                    for (int i = 0; i < formBody.size(); i++) {
                        paramsMap.put(formBody.name(i), formBody.value(i));
                        // Copying encoded forms keeps the rebuilt body byte-identical to the
                        // original before the sign is added.
                        bodyBuilder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i));
                    }
                    // Append the sign of all params to the body
                    String signPost = getSignature(request, paramsMap);
                    if (!TextUtils.isEmpty(signPost)) {
                        bodyBuilder.add(SIGN_PARAM, signPost);
                    }
                    builder.method(request.method(), bodyBuilder.build());
                    request = builder.build();
                }
                break;
            default:
                break;
        }

        return chain.proceed(request);
    }

    /**
     * Compute signature of HTTP request.
     *
     * @param request   Request to compute
     * @param paramsMap Parameters included in request's url and form body
     * @return computed sign
     */
    @UncheckedException
    private static String getSignature(Request request, TreeMap<String, String> paramsMap) {
        // sign content is method, host, encoded path and the encoded params
        // (sorted by key, followed by the secret), separated by line breaks

        String signature = null;
        HttpUrl httpUrl = request.url();
        String method = request.method();
        String url = httpUrl.host();
        int port = httpUrl.port();
        // Example: host a.com on port 8080 is signed as "a.com:8080"; on 443 as just "a.com".
        if (port != -1 && port != 80 && port != 443) {
            // Default ports are left out of the signed host.
            url += ":" + port;
        }
        StringBuilder postContentEncoded = new StringBuilder();
        for (Map.Entry<String, String> param : paramsMap.entrySet()) {
            // Any incoming sign param is left out so it never signs itself.
            if (param.getKey().equals(SIGN_PARAM)) {
                continue;
            }
            String key = UrlEncodeUtils.encode(param.getKey());
            String value = UrlEncodeUtils.encode(param.getValue());
            postContentEncoded.append(key).append("=").append(value).append("&");
        }

        postContentEncoded.append("secret=").append("YOUR_SIGN_SECRET");

        // Signed text is method, host, encoded path and params, one per line; the hash must match
        // the server's exactly.
        signature = HashUtils.hash(method + "\n" + url + "\n" + httpUrl.encodedPath() + "\n" + postContentEncoded);

        return signature;
    }
}
