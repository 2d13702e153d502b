package com.xiaomi.jr.http;

import android.content.Context;

import com.google.gson.Gson;
import com.xiaomi.jr.cert.config.CertConstants;
import com.xiaomi.jr.scaffold.helpers.UrlConstants;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.CertificatePinner;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The app's HTTP client: an OkHttp client and the Retrofit that makes the API services of a
 * base URL.
 */
public class ClientConfigurer {
    /**
     * Applied to connect, read and write alike.
     */
    private static final int TIMEOUT_SECONDS = 15;

    /**
     * When the system property "mifi.api.host" is set, the requests for the app's own servers (the
     * API and certification hosts) go to the server at that base URL instead (a local one in tests).
     * Read on each call, so a host set after the clients were made still counts.
     */
    public static final Interceptor HOST_SETTING = chain -> {
        HttpUrl url = chain.request().url();
        String host = System.getProperty("mifi.api.host");
        // An unset or unparseable property leaves every request unchanged.
        HttpUrl target = host != null ? HttpUrl.parse(host) : null;
        if (target == null || !(url.host().equals(HttpUrl.parse(UrlConstants.API_BASE_URL).host())
                || url.host().equals(HttpUrl.parse(CertConstants.baseUrl).host()))) {
            return chain.proceed(chain.request());
        }
        return chain.proceed(chain.request().newBuilder().url(url.newBuilder()
                .scheme(target.scheme()).host(target.host()).port(target.port()).build()).build());
    };

    private final OkHttpClient okHttpClient;
    private Retrofit retrofit;

    private ClientConfigurer(OkHttpClient okHttpClient, Retrofit retrofit) {
        this.okHttpClient = okHttpClient;
        this.retrofit = retrofit;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    public okhttp3.Call newCall(okhttp3.Request request) {
        return okHttpClient.newCall(request);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * This replaces only the Retrofit. The OkHttp client stays the same.
     */
    public void setRetrofit(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    /**
     * The settings every client of the app shares: timeouts, and the certificate pins of each
     * host pattern in pins (pattern -> "sha256/..." pins).
     */
    public static void configure(OkHttpClient.Builder builder, Map<String, String[]> pins) {
        builder.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        // With no pins, no CertificatePinner is set. Entries with a null or empty pin array are
        // skipped.
        if (pins != null && !pins.isEmpty()) {
            CertificatePinner.Builder pinner = new CertificatePinner.Builder();
            for (Map.Entry<String, String[]> entry : pins.entrySet()) {
                if (entry.getValue() != null && entry.getValue().length > 0) {
                    pinner.add(entry.getKey(), entry.getValue());
                }
            }
            builder.certificatePinner(pinner.build());
        }
    }

    public static class Builder {
        private final OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        private String baseUrl;
        private Map<String, String[]> pins;

        /**
         * The context is not used.
         */
        public Builder(Context context) {
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            okHttpBuilder.addInterceptor(interceptor);
            return this;
        }

        public Builder addNetworkInterceptor(Interceptor interceptor) {
            okHttpBuilder.addNetworkInterceptor(interceptor);
            return this;
        }

        public Builder cookieJar(CookieJar cookieJar) {
            okHttpBuilder.cookieJar(cookieJar);
            return this;
        }

        public Builder authenticator(Authenticator authenticator) {
            okHttpBuilder.authenticator(authenticator);
            return this;
        }

        public Builder pins(Map<String, String[]> pins) {
            this.pins = pins;
            return this;
        }

        public ClientConfigurer build() {
            configure(okHttpBuilder, pins);
            // HOST_SETTING is added after any application interceptors set on this builder. Those
            // interceptors see the original URL, while network interceptors see the rewritten one.
            OkHttpClient client = okHttpBuilder.addInterceptor(HOST_SETTING).build();
            // Retrofit asks converter factories in the order they were added, so the plain-text
            // converter is tried before JSON. baseUrl must be set before build.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(PlainTextBodyConverterFactory.create())
                    .addConverterFactory(JsonConverterFactory.create(new Gson()))
                    .build();
            return new ClientConfigurer(client, retrofit);
        }
    }
}
