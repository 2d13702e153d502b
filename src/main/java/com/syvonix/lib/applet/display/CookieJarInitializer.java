/*
 * Supplies the factory that OkHttpExtensionsKt passes to a Kotlin lazy delegate, so one
 * PersistentCookieJar, combining an in-memory cookie store with a CookiePersistor built from the
 * applet process activity, is created on first getCookieJar call.
 */
package com.syvonix.lib.applet.display;

import com.syvonix.lib.applet.client.FinAppProcessClient;
import com.syvonix.lib.applet.cookie.PersistentCookieJar;
import com.syvonix.lib.applet.cookie.store.MemoryCookieStore;
import com.syvonix.lib.applet.rest.cookiejar.persistence.CookiePersistor;

import kotlin.jvm.internal.Lambda;

final class CookieJarInitializer extends Lambda<PersistentCookieJar> implements kotlin.jvm.functions.Function0<PersistentCookieJar> {

    public static final CookieJarInitializer INSTANCE = new CookieJarInitializer();

    CookieJarInitializer() {
        super(0);
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public final PersistentCookieJar invoke() {
        // Every invoke builds a new jar and persistor; sharing comes only from the lazy wrapper
        // calling this once.
        return new PersistentCookieJar(
                new MemoryCookieStore(),
                new CookiePersistor(FinAppProcessClient.INSTANCE.getAppletProcessActivity()));
    }
}
