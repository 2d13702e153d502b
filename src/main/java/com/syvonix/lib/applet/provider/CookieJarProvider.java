/*
 * Creates ApiService proxies from two Retrofit instances supplied by RetrofitUtil. appCookieJar
 * uses retrofitOf, sharedCookieJar uses retrofitV2Of, and each call builds a new proxy.
 */
package com.syvonix.lib.applet.provider;

public final class CookieJarProvider {
    @org.jetbrains.annotations.NotNull
    public static final ApiService appCookieJar() {
        return com.syvonix.lib.applet.sign.RetrofitUtil.retrofitOf(com.syvonix.lib.applet.sign.RetrofitUtil.INSTANCE).create(ApiService.class);
    }
    @org.jetbrains.annotations.NotNull
    public static final ApiService sharedCookieJar() {
        return com.syvonix.lib.applet.sign.RetrofitUtil.retrofitV2Of(com.syvonix.lib.applet.sign.RetrofitUtil.INSTANCE).create(ApiService.class);
    }
}
