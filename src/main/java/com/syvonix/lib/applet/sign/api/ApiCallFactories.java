package com.syvonix.lib.applet.sign.api;

import com.syvonix.lib.applet.modules.common.CommonKt;
import com.syvonix.lib.applet.sign.RequestInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The store calls of the plain API (/api/v1/mop/) and of the one that answers encrypted
 * (/api/v2/mop/). The host in BASE is only a placeholder: RequestInterceptor puts the store's API
 * server in its place.
 */
public final class ApiCallFactories {

    /**
     * Not a real host: a call reaches a server only through RequestInterceptor putting the store's
     * host in its place.
     */
    public static final String BASE = "http://store.invalid";

    /**
     * Volatile for the double-checked locking below, so a thread sees a fully built factory
     * without taking the lock.
     */
    private static volatile ApiCallFactory plain;
    private static volatile ApiCallFactory encrypted;

    private ApiCallFactories() {
    }

    public static ApiCallFactory plain() {
        if (plain == null) {
            synchronized (ApiCallFactories.class) {
                if (plain == null) {
                    plain = create(BASE + "/api/v1/mop/");
                }
            }
        }
        return plain;
    }

    public static ApiCallFactory encrypted() {
        if (encrypted == null) {
            synchronized (ApiCallFactories.class) {
                if (encrypted == null) {
                    encrypted = create(BASE + "/api/v2/mop/");
                }
            }
        }
        return encrypted;
    }

    /**
     * A new client on each call, so each factory has its own connection pool. It waits 30 s to
     * connect and 30 s between reads.
     */
    public static OkHttpClient client() {
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new RequestInterceptor())
                .build();
    }

    private static ApiCallFactory create(String baseUrl) {
        return create(ApiCallFactory.class, baseUrl, client());
    }

    /** The calls of service on the store API at baseUrl, made through client. */
    public static <T> T create(Class<T> service, String baseUrl, OkHttpClient client) {
        // Bodies and answers go through the engine's shared Gson, the same one SignedReq signs
        // with.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(CommonKt.getGSon()))
                .build()
                .create(service);
    }
}
