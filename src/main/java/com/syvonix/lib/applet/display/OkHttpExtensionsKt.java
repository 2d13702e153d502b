package com.syvonix.lib.applet.display;

import android.os.Build;

import com.syvonix.lib.applet.c.b.a0;
import com.syvonix.lib.applet.c.b.f0;
import com.syvonix.lib.applet.c.b.x;
import com.syvonix.lib.applet.client.FinAppProcessClient;
import com.syvonix.lib.applet.sign.SSLSocketFactoryCompat;
import com.syvonix.lib.applet.rest.cookiejar.PersistentCookieJar;

import h.c0;
import h.c3.w.d1;
import h.c3.w.k0;
import h.c3.w.k1;
import h.d0;
import h.h0;
import h.s2.w;

import javax.net.ssl.SSLContext;

@h0(bv = {1, 0, 3}, d1 = "\u00004\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\u000e\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\u000b\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0003\u001a.\u0010\u0006\u001a\u00020\u0007*\u00020\u00072\n\b\u0002\u0010\b\u001a\u0004\u0018\u00010\t2\n\b\u0002\u0010\n\u001a\u0004\u0018\u00010\t2\n\b\u0002\u0010\u000b\u001a\u0004\u0018\u00010\t\u001a\u001e\u0010\f\u001a\u00020\r*\u00020\r2\u0006\u0010\u000e\u001a\u00020\u000f2\b\b\u0002\u0010\u0010\u001a\u00020\u0011H\u0007\u001a\u001c\u0010\u0012\u001a\u00020\u0007*\u00020\u00072\u0006\u0010\u0013\u001a\u00020\t2\b\u0010\u0014\u001a\u0004\u0018\u00010\t\u001a\n\u0010\u0015\u001a\u00020\u0016*\u00020\u0016\u001a\n\u0010\u0017\u001a\u00020\r*\u00020\r\u001a\n\u0010\u0018\u001a\u00020\r*\u00020\r\"\u001b\u0010\u0000\u001a\u00020\u00018@X\u0080\u0084\u0002\u00a2\u0006\f\n\u0004\b\u0004\u0010\u0005\u001a\u0004\b\u0002\u0010\u0003\u00a8\u0006\u0019", d2 = {"cookieJar", "Lcom/syvonix/lib/applet/rest/cookiejar/PersistentCookieJar;", "getCookieJar", "()Lcom/syvonix/lib/applet/rest/cookiejar/PersistentCookieJar;", "cookieJar$delegate", "Lkotlin/Lazy;", "addCommonHeaders", "Lcom/syvonix/lib/applet/externallib/okhttp3/Request$Builder;", "sdkKey", "", "sdkFingerprint", "encryptionType", "addHttpLoggingInterceptor", "Lcom/syvonix/lib/applet/externallib/okhttp3/OkHttpClient$Builder;", "isDebugMode", "", "level", "Lcom/syvonix/lib/applet/externallib/okhttp3/logging/HttpLoggingInterceptor$Level;", "addNonBlankHeader", "name", "value", "emptyDataResponse", "Lcom/syvonix/lib/applet/externallib/okhttp3/Response;", "setCookieJar", "sslSocketCompat", "finapplet_release"}, k = 2, mv = {1, 1, 16})
public final class OkHttpExtensionsKt {

    static final h.h3.o[] $$delegatedProperties = {k1.a(new d1(k1.c(OkHttpExtensionsKt.class, "finapplet_release"), "cookieJar", "getCookieJar()Lcom/syvonix/lib/applet/rest/cookiejar/PersistentCookieJar;"))};
    @k.g.a.d_2
    private static final c0 cookieJarDelegate = d0.a(CookieJarInitializer.INSTANCE);

    @k.g.a.d_2
    public static final a0.a addNonBlankHeader(@k.g.a.d_2 a0.a requestBuilder, @k.g.a.d_2 String name, @k.g.a.e_2 String value) {
        k0.f(requestBuilder, "$this$addNonBlankHeader");
        k0.f(name, "name");
        if (value == null || h.l3.s.a((CharSequence) value)) {
            return requestBuilder;
        }
        a0.a withHeader = requestBuilder.a(name, value);
        k0.a(withHeader, "addHeader(name, value)");
        return withHeader;
    }

    @k.g.a.d_2
    public static final a0.a addCommonHeaders(@k.g.a.d_2 a0.a requestBuilder, @k.g.a.e_2 String sdkKey, @k.g.a.e_2 String sdkFingerprint, @k.g.a.e_2 String encryptionType) {
        k0.f(requestBuilder, "$this$addCommonHeaders");
        a0.a withHeaders = requestBuilder.a("mop-sdk-key", sdkKey == null ? "" : sdkKey).a("mop-sdk-version", "android_2.37.3").a("mop-encryption-type", encryptionType == null ? "MD5" : encryptionType).a("Connection", "close");
        k0.a(withHeaders, "addHeader(RetrofitUtil.H\u2026R_CONNECTION_VALUE_CLOSE)");
        return addNonBlankHeader(withHeaders, "mop-sdk-fingerprint", sdkFingerprint);
    }

    public static a0.a addCommonHeaders$default(a0.a requestBuilder, String sdkKey, String sdkFingerprint, String encryptionType, int mask, Object handler) {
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

    public static x.b_2 addHttpLoggingInterceptor$default(x.b_2 okHttpClientBuilder, boolean isDebugMode, com.syvonix.lib.applet.c.b.j0.a.a_2 level, int mask, Object handler) {
        if ((mask & 2) != 0) {
            level = com.syvonix.lib.applet.c.b.j0.a.a_2.BODY;
        }
        return addHttpLoggingInterceptor(okHttpClientBuilder, isDebugMode, level);
    }

    @h.c3.h_2
    @k.g.a.d_2
    public static final x.b_2 addHttpLoggingInterceptor(@k.g.a.d_2 x.b_2 okHttpClientBuilder, boolean isDebugMode, @k.g.a.d_2 com.syvonix.lib.applet.c.b.j0.a.a_2 level) {
        k0.f(okHttpClientBuilder, "$this$addHttpLoggingInterceptor");
        k0.f(level, "level");
        if (isDebugMode) {
            okHttpClientBuilder.b(new com.syvonix.lib.applet.c.b.j0.a().a(level));
        }
        return okHttpClientBuilder;
    }

    @h.c3.h_2
    @k.g.a.d_2
    public static final x.b_2 addHttpLoggingInterceptor(@k.g.a.d_2 x.b_2 okHttpClientBuilder, boolean isDebugMode) {
        return addHttpLoggingInterceptor$default(okHttpClientBuilder, isDebugMode, null, 2, null);
    }

    @k.g.a.d_2
    public static final PersistentCookieJar getCookieJar() {
        c0 delegate = cookieJarDelegate;
        h.h3.o property = $$delegatedProperties[0];
        return (PersistentCookieJar) delegate.getValue();
    }

    @k.g.a.d_2
    public static final x.b_2 setCookieJar(@k.g.a.d_2 x.b_2 okHttpClientBuilder) {
        k0.f(okHttpClientBuilder, "$this$setCookieJar");
        if (FinAppProcessClient.INSTANCE.getAppletProcessActivity() != null) {
            okHttpClientBuilder.a(getCookieJar());
        }
        return okHttpClientBuilder;
    }

    @k.g.a.d_2
    public static final x.b_2 sslSocketCompat(@k.g.a.d_2 x.b_2 okHttpClientBuilder) {
        k0.f(okHttpClientBuilder, "$this$sslSocketCompat");
        if (Build.VERSION.SDK_INT < 21) {
            try {
                SSLContext instance = SSLContext.getInstance("TLSv1.2");
                instance.init(null, null, null);
                okHttpClientBuilder.a(new SSLSocketFactoryCompat());
                com.syvonix.lib.applet.c.b.k_2.a specBuilder = new com.syvonix.lib.applet.c.b.k_2.a(com.syvonix.lib.applet.c.b.k_2.g).a(new f0[]{f0.TLS_1_2});
                com.syvonix.lib.applet.c.b.k_2 tlsSpec = specBuilder.a();
                com.syvonix.lib.applet.c.b.k_2[] connectionSpecs = new com.syvonix.lib.applet.c.b.k_2[3];
                k0.a(tlsSpec, "cs");
                connectionSpecs[0] = tlsSpec;
                com.syvonix.lib.applet.c.b.k_2 compatibleTls = com.syvonix.lib.applet.c.b.k_2.h;
                k0.a(compatibleTls, "ConnectionSpec.COMPATIBLE_TLS");
                connectionSpecs[1] = compatibleTls;
                com.syvonix.lib.applet.c.b.k_2 cleartext = com.syvonix.lib.applet.c.b.k_2.i;
                k0.a(cleartext, "ConnectionSpec.CLEARTEXT");
                connectionSpecs[2] = cleartext;
                okHttpClientBuilder.a(w.a(connectionSpecs));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return okHttpClientBuilder;
    }
}
