/*
 * OkHttp interceptor that adds a per-request account hint to the URL. The hint is added only when
 * AccountManager2 reports a login and returns a hint for the full URL string and the
 * "get_post_hint" key. The parameter is named after the hint's keyPrefix plus "_ph"; for a prefix
 * abc it is abc_ph. In all other cases the request passes through unchanged.
 */
package com.xiaomi.jr.http;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.xiaomi.jr.account.AccountHint;
import com.xiaomi.jr.account.AccountManager2;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class PostHintInterceptor implements Interceptor {
    private Context context;

    public PostHintInterceptor(Context context) {
        this.context = context;
    }

    private static Pair<String, String> getPostHintParam(Context context, HttpUrl url) {
        // Login state is checked on every request, so a logout stops the hint from being added
        // immediately.
        if (!AccountManager2.getInstance().isLogin()) {
            return null;
        }

        AccountHint hint = AccountManager2.getInstance().getHint(context, url.toString(), "get_post_hint");
        if (hint != null) {
            return new Pair<>(hint.keyPrefix + "_ph", hint.value);
        }
        return null;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();

        Pair<String, String> hintPair = getPostHintParam(context, url);
        if (hintPair == null) {
            return chain.proceed(request);
        }

        // addQueryParameter encodes the value and appends it; any existing parameter with the same
        // name is kept.
        HttpUrl.Builder builder = url.newBuilder();
        builder.addQueryParameter(hintPair.first, hintPair.second);
        Request hintRequest = request.newBuilder().url(builder.build()).build();
        return chain.proceed(hintRequest);
    }
}
