/*
 * Rewrites an OkHttp URL's query from two static registries: parameter names to strip from URLs
 * matching a regex, and named providers whose values are appended. applyParams runs all removals
 * before all additions, rebuilding the URL after each step.
 */
package com.xiaomi.jr.http.signing;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

/**
 *  对于请求的 url 动态移除一些参数或增加一些参数。
 */
public class UrlParamProcessor {

    /**
     * Keyed by compiled Pattern, which does not override equals, so registering the same regex
     * twice gives two separate entries.
     */
    private static Map<Pattern, Set<String>> paramRemovals = new HashMap<>(); //<url正则,<param名>>
    /**
     * One provider per name; registering a name again replaces the earlier provider.
     */
    private static Map<String, ValueProvider> paramAdditions = new HashMap<>();

    public static void addParamRemoval(String urlRegex, Set<String> params) {
        paramRemovals.put(Pattern.compile(urlRegex), params);
    }

    public static void addParamProvider(String param, ValueProvider provider) {
        paramAdditions.put(param, provider);
    }

    @NonNull
    public static HttpUrl applyParams(HttpUrl url) {
        HttpUrl.Builder builder;
        for (Pattern pattern : paramRemovals.keySet()) {
            // The whole URL string must match the regex, not just part of it.
            if (pattern.matcher(url.toString()).matches()) {
                Set<String> params = paramRemovals.get(pattern);
                if (params != null) {
                    builder = url.newBuilder();
                    for (String param : params) {
                        builder.removeAllQueryParameters(param);
                    }
                    url = builder.build();
                }
            }
        }
        for (Map.Entry<String, ValueProvider> entry : paramAdditions.entrySet()) {
            String param = entry.getKey();
            ValueProvider valueProvider = entry.getValue();
            if (!TextUtils.isEmpty(param) && valueProvider != null) {
                builder = url.newBuilder();
                // addQueryParameter appends rather than replaces, so a name not stripped above
                // ends with two values; the provider is asked again on every call.
                builder.addQueryParameter(param, valueProvider.provide());
                url = builder.build();
            }
        }
        return url;
    }

    public interface ValueProvider {
        String provide();
    }
}
