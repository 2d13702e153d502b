package com.syvonix.lib.applet.display;

import com.syvonix.lib.applet.client.FinAppProcessClient;
import com.syvonix.lib.applet.rest.cookiejar.PersistentCookieJar;
import com.syvonix.lib.applet.rest.cookiejar.cache.CookieCache;
import com.syvonix.lib.applet.rest.cookiejar.persistence.CookiePersistor;

import h.c3.w.m0;

/**
 * Lazy initializer for the shared cookie jar; it runs once, on first read of the cookie jar
 * property.
 */
final class CookieJarInitializer extends m0<PersistentCookieJar> implements h.c3.v.a<PersistentCookieJar> {

    public static final CookieJarInitializer INSTANCE = new CookieJarInitializer();

    CookieJarInitializer() {
        super(0);
    }

    @Override
    @k.g.a.d_2
    public final PersistentCookieJar invoke() {
        // Builds the persistor from the applet process activity, which may be null when called
        // outside that process.
        return new PersistentCookieJar(
                new CookieCache(),
                new CookiePersistor(FinAppProcessClient.INSTANCE.getAppletProcessActivity()));
    }
}
