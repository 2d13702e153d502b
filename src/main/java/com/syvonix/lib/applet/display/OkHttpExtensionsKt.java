package com.syvonix.lib.applet.display;

import kotlin.text.StringsKt;

import android.os.Build;

import okhttp3.Request;
import okhttp3.TlsVersion;
import okhttp3.OkHttpClient;
import com.syvonix.lib.applet.client.FinAppProcessClient;
import com.syvonix.lib.applet.sign.SSLSocketFactoryCompat;
import com.syvonix.lib.applet.cookie.PersistentCookieJar;

import kotlin.Lazy;
import kotlin.jvm.internal.PropertyReference0Impl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.LazyKt;
import kotlin.Metadata;
import kotlin.collections.CollectionsKt;

import javax.net.ssl.SSLContext;

@Metadata(bv = {1, 0, 3}, d1 = "\u00004\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\u000e\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\u000b\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0003\u001a.\u0010\u0006\u001a\u00020\u0007*\u00020\u00072\n\b\u0002\u0010\b\u001a\u0004\u0018\u00010\t2\n\b\u0002\u0010\n\u001a\u0004\u0018\u00010\t2\n\b\u0002\u0010\u000b\u001a\u0004\u0018\u00010\t\u001a\u001e\u0010\f\u001a\u00020\r*\u00020\r2\u0006\u0010\u000e\u001a\u00020\u000f2\b\b\u0002\u0010\u0010\u001a\u00020\u0011H\u0007\u001a\u001c\u0010\u0012\u001a\u00020\u0007*\u00020\u00072\u0006\u0010\u0013\u001a\u00020\t2\b\u0010\u0014\u001a\u0004\u0018\u00010\t\u001a\n\u0010\u0015\u001a\u00020\u0016*\u00020\u0016\u001a\n\u0010\u0017\u001a\u00020\r*\u00020\r\u001a\n\u0010\u0018\u001a\u00020\r*\u00020\r\"\u001b\u0010\u0000\u001a\u00020\u00018@X\u0080\u0084\u0002\u00a2\u0006\f\n\u0004\b\u0004\u0010\u0005\u001a\u0004\b\u0002\u0010\u0003\u00a8\u0006\u0019", d2 = {"cookieJar", "Lcom/syvonix/lib/applet/rest/cookiejar/PersistentCookieJar;", "getCookieJar", "()Lcom/syvonix/lib/applet/rest/cookiejar/PersistentCookieJar;", "cookieJar$delegate", "Lkotlin/Lazy;", "addCommonHeaders", "Lcom/syvonix/lib/applet/externallib/okhttp3/Request$Builder;", "sdkKey", "", "sdkFingerprint", "encryptionType", "addHttpLoggingInterceptor", "Lcom/syvonix/lib/applet/externallib/okhttp3/OkHttpClient$Builder;", "isDebugMode", "", "level", "Lcom/syvonix/lib/applet/externallib/okhttp3/logging/HttpLoggingInterceptor$Level;", "addNonBlankHeader", "name", "value", "emptyDataResponse", "Lcom/syvonix/lib/applet/externallib/okhttp3/Response;", "setCookieJar", "sslSocketCompat", "finapplet_release"}, k = 2, mv = {1, 1, 16})
public final class OkHttpExtensionsKt {

    static final kotlin.reflect.KProperty[] $$delegatedProperties = {Reflection.property0(new PropertyReference0Impl(Reflection.getOrCreateKotlinPackage(OkHttpExtensionsKt.class, "finapplet_release"), "cookieJar", "getCookieJar()Lcom/syvonix/lib/applet/rest/cookiejar/PersistentCookieJar;"))};
    @org.jetbrains.annotations.NotNull
    private static final Lazy cookieJarDelegate = LazyKt.lazy(CookieJarInitializer.INSTANCE);

    @org.jetbrains.annotations.NotNull
    public static final Request.Builder addNonBlankHeader(@org.jetbrains.annotations.NotNull Request.Builder requestBuilder, @org.jetbrains.annotations.NotNull String name, @org.jetbrains.annotations.Nullable String value) {
        Intrinsics.checkParameterIsNotNull(requestBuilder, "$this$addNonBlankHeader");
        Intrinsics.checkParameterIsNotNull(name, "name");
        if (value == null || StringsKt.isBlank(value)) {
            return requestBuilder;
        }
        Request.Builder withHeader = requestBuilder.addHeader(name, value);
        Intrinsics.checkExpressionValueIsNotNull(withHeader, "addHeader(name, value)");
        return withHeader;
    }

    @org.jetbrains.annotations.NotNull
    public static final Request.Builder addCommonHeaders(@org.jetbrains.annotations.NotNull Request.Builder requestBuilder, @org.jetbrains.annotations.Nullable String sdkKey, @org.jetbrains.annotations.Nullable String sdkFingerprint, @org.jetbrains.annotations.Nullable String encryptionType) {
        Intrinsics.checkParameterIsNotNull(requestBuilder, "$this$addCommonHeaders");
        Request.Builder withHeaders = requestBuilder.addHeader("mop-sdk-key", sdkKey == null ? "" : sdkKey).addHeader("mop-sdk-version", "android_2.37.3").addHeader("mop-encryption-type", encryptionType == null ? "MD5" : encryptionType).addHeader("Connection", "close");
        Intrinsics.checkExpressionValueIsNotNull(withHeaders, "addHeader(RetrofitUtil.H\u2026R_CONNECTION_VALUE_CLOSE)");
        return addNonBlankHeader(withHeaders, "mop-sdk-fingerprint", sdkFingerprint);
    }

    public static Request.Builder addCommonHeaders$default(Request.Builder requestBuilder, String sdkKey, String sdkFingerprint, String encryptionType, int mask, Object handler) {
        if ((mask & 1) != 0) {
            sdkKey = null;
        }
        if ((mask & 2) != 0) {
            sdkFingerprint = null;
        }
        if ((mask & 4) != 0) {
            encryptionType = null;
        }
        return addCommonHeaders(requestBuilder, sdkKey, sdkFingerprint, encryptionType);
    }

    public static OkHttpClient.Builder addHttpLoggingInterceptor$default(OkHttpClient.Builder okHttpClientBuilder, boolean isDebugMode, okhttp3.logging.HttpLoggingInterceptor.Level level, int mask, Object handler) {
        if ((mask & 2) != 0) {
            level = okhttp3.logging.HttpLoggingInterceptor.Level.BODY;
        }
        return addHttpLoggingInterceptor(okHttpClientBuilder, isDebugMode, level);
    }

    @kotlin.jvm.JvmStatic
    @org.jetbrains.annotations.NotNull
    public static final OkHttpClient.Builder addHttpLoggingInterceptor(@org.jetbrains.annotations.NotNull OkHttpClient.Builder okHttpClientBuilder, boolean isDebugMode, @org.jetbrains.annotations.NotNull okhttp3.logging.HttpLoggingInterceptor.Level level) {
        Intrinsics.checkParameterIsNotNull(okHttpClientBuilder, "$this$addHttpLoggingInterceptor");
        Intrinsics.checkParameterIsNotNull(level, "level");
        if (isDebugMode) {
            okHttpClientBuilder.addInterceptor(new okhttp3.logging.HttpLoggingInterceptor().setLevel(level));
        }
        return okHttpClientBuilder;
    }

    @kotlin.jvm.JvmStatic
    @org.jetbrains.annotations.NotNull
    public static final OkHttpClient.Builder addHttpLoggingInterceptor(@org.jetbrains.annotations.NotNull OkHttpClient.Builder okHttpClientBuilder, boolean isDebugMode) {
        return addHttpLoggingInterceptor$default(okHttpClientBuilder, isDebugMode, null, 2, null);
    }

    @org.jetbrains.annotations.NotNull
    public static final PersistentCookieJar getCookieJar() {
        Lazy delegate = cookieJarDelegate;
        kotlin.reflect.KProperty property = $$delegatedProperties[0];
        return (PersistentCookieJar) delegate.getValue();
    }

    @org.jetbrains.annotations.NotNull
    public static final OkHttpClient.Builder setCookieJar(@org.jetbrains.annotations.NotNull OkHttpClient.Builder okHttpClientBuilder) {
        Intrinsics.checkParameterIsNotNull(okHttpClientBuilder, "$this$setCookieJar");
        if (FinAppProcessClient.INSTANCE.getAppletProcessActivity() != null) {
            okHttpClientBuilder.cookieJar(getCookieJar());
        }
        return okHttpClientBuilder;
    }

    @org.jetbrains.annotations.NotNull
    public static final OkHttpClient.Builder sslSocketCompat(@org.jetbrains.annotations.NotNull OkHttpClient.Builder okHttpClientBuilder) {
        Intrinsics.checkParameterIsNotNull(okHttpClientBuilder, "$this$sslSocketCompat");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                SSLContext instance = SSLContext.getInstance("TLSv1.2");
                instance.init(null, null, null);
                okHttpClientBuilder.sslSocketFactory(new SSLSocketFactoryCompat());
                okhttp3.ConnectionSpec.Builder specBuilder = new okhttp3.ConnectionSpec.Builder(okhttp3.ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2);
                okhttp3.ConnectionSpec tlsSpec = specBuilder.build();
                okhttp3.ConnectionSpec[] connectionSpecs = new okhttp3.ConnectionSpec[3];
                Intrinsics.checkExpressionValueIsNotNull(tlsSpec, "cs");
                connectionSpecs[0] = tlsSpec;
                okhttp3.ConnectionSpec compatibleTls = okhttp3.ConnectionSpec.COMPATIBLE_TLS;
                Intrinsics.checkExpressionValueIsNotNull(compatibleTls, "ConnectionSpec.COMPATIBLE_TLS");
                connectionSpecs[1] = compatibleTls;
                okhttp3.ConnectionSpec cleartext = okhttp3.ConnectionSpec.CLEARTEXT;
                Intrinsics.checkExpressionValueIsNotNull(cleartext, "ConnectionSpec.CLEARTEXT");
                connectionSpecs[2] = cleartext;
                okHttpClientBuilder.connectionSpecs(CollectionsKt.listOf(connectionSpecs));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return okHttpClientBuilder;
    }
}
