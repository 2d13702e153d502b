/*
 * Builds the OkHttpClient that WebSocketClient creates lazily and shares. It sets 100-second read,
 * write and connect timeouts and a 20-second whole-call timeout, passes the builder through
 * OkHttpExtensionsKt.sslSocketCompat, and adds a RequestInterceptor to the client.
 */
package com.syvonix.lib.applet.api.websocket;

import okhttp3.OkHttpClient;
import com.syvonix.lib.applet.display.OkHttpExtensionsKt;
import com.syvonix.lib.applet.sign.RequestInterceptor;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

/**
 * Stateless, so the single INSTANCE can serve as the Lazy initializer.
 */
final class OkHttpClientFactory implements Function0<OkHttpClient> {
   public static final OkHttpClientFactory INSTANCE = new OkHttpClientFactory();

   OkHttpClientFactory() {
   }

   @Override
   public final OkHttpClient invoke() {
      OkHttpClient.Builder builder = (new OkHttpClient.Builder()).readTimeout(100L, TimeUnit.SECONDS).writeTimeout(100L, TimeUnit.SECONDS).connectTimeout(100L, TimeUnit.SECONDS).callTimeout(20L, TimeUnit.SECONDS);
      OkHttpClient.Builder configuredBuilder = OkHttpExtensionsKt.sslSocketCompat(builder).addInterceptor(new RequestInterceptor());
      return configuredBuilder.build();
   }
}
