/*
 * Holds one process-wide Retrofit client configurer, built on first use with the interceptor chain
 * and cookie jar. Later calls reuse it and only swap the Retrofit base URL when a different host
 * is asked for, so services already created from the old Retrofit instance keep its base URL.
 */
package com.norlatix.common.http;

import android.text.TextUtils;

import com.norlatix.common.data.HostManager;
import com.norlatix.common.signature.BaseParamInterceptor;
import com.norlatix.common.signature.ClientControlInterceptor;
import com.norlatix.common.signature.CookieInterceptor;
import com.norlatix.common.signature.MockInterceptor;
import com.norlatix.common.signature.ParamEncryptInterceptor;
import com.norlatix.common.signature.ServiceTokenInterceptor;
import com.norlatix.common.signature.SessionInterceptor;
import com.norlatix.common.signature.SignInterceptor;
import com.norlatix.common.signature.TokenStateInterceptor;
import com.norlatix.core.runtime.BundleActivator;
import com.xiaomi.jr.http.ClientConfigurer;
import com.xiaomi.jr.http.HttpReportInterceptor;

import okhttp3.Authenticator;

public final class ApiClient {
    private static ClientConfigurer client;

    private ApiClient() {
    }

    public static ClientConfigurer getClient() {
        String apiHost = HostManager.getApiHost();
        return getClient(apiHost);
    }

    /**
     * 获取客户端。
     *
     * @param apiHost api host
     * @return 客户端
     */
    public static ClientConfigurer getClient(String apiHost) {
        // A null or empty host falls back to HostManager's current API host.
        if (TextUtils.isEmpty(apiHost)) {
            apiHost = HostManager.getApiHost();
        }
        if (client == null) {
            // OkHttp runs application interceptors in the order they are added, so each one here
            // sees the request after the ones above it have run. CookieInterceptor is a network
            // interceptor and runs nearer the wire, and Authenticator.NONE makes 401 challenges
            // come back as plain responses.
            client = new ClientConfigurer.Builder(
                    BundleActivator.getAppContext())
                    .baseUrl(apiHost)
                    .addInterceptor(new MockInterceptor())
                    .addInterceptor(new ClientControlInterceptor())
                    .addInterceptor(new SessionInterceptor())
                    .addInterceptor(new ServiceTokenInterceptor(BundleActivator.getAppContext()))
                    .addInterceptor(new TokenStateInterceptor())
                    .addInterceptor(new HttpReportInterceptor("errcode"))
                    .addInterceptor(new BaseParamInterceptor())
                    .addInterceptor(new ParamEncryptInterceptor())
                    .addInterceptor(new SignInterceptor())
                    .addNetworkInterceptor(new CookieInterceptor())
                    .cookieJar(new NorlatixCookieJar(BundleActivator.getAppContext()))
                    .authenticator(Authenticator.NONE)
                    .build();
        } else if (!TextUtils.equals(
                client.getRetrofit().baseUrl().url().toString(), apiHost)) {
            // base url changed, rebuild with the new host
            client.setRetrofit(client.getRetrofit().newBuilder().baseUrl(apiHost).build());
        }

        // Example: built for host A and then asked for host B, the same configurer is returned,
        // now holding a Retrofit rebuilt with base URL B.
        return client;
    }
}
