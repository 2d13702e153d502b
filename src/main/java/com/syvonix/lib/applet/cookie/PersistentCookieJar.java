/*
 * Acts as an OkHttp cookie jar that keeps cookies per applet id, which it reads from AppletRuntime
 * on every call; when that id is null, saving does nothing and loading returns an empty list.
 * Response cookies all go into the in-memory store under that id, and only the persistent ones go
 * to the persistor. Before answering a request, the store scope is rebuilt from the persistor
 * whenever the id is new or has changed. Expired cookies are then taken out of the store and
 * passed to the persistor for removal, and the rest are matched against the URL. Both OkHttp entry
 * points are synchronized on the jar, and they share lastAppId.
 */
package com.syvonix.lib.applet.cookie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PersistentCookieJar implements com.syvonix.lib.applet.cookie.CookieJar {
    /**
     * The in-memory view, keyed by app id; each scope's contents are rebuilt from the persistor by
     * loadCache.
     */
    private final com.syvonix.lib.applet.cookie.store.CookieStore cache;
    private final com.syvonix.lib.applet.rest.cookiejar.persistence.CookiePersistor persistor;

    /**
     * Stays null until the first loadForRequest with a non-null id. saveFromResponse never sets
     * it, so a session cookie saved before that first load is wiped by the reload, because only
     * persistent cookies reach the persistor.
     */
    private String lastAppId;

    public PersistentCookieJar(com.syvonix.lib.applet.cookie.store.CookieStore cache, com.syvonix.lib.applet.rest.cookiejar.persistence.CookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
    }

    /**
     * The scope is cleared first because addCookies only replaces cookies with the same identity.
     * Without the clear, stale in-memory cookies of this scope would survive alongside the
     * persisted ones.
     */
    private void loadCache(String appId) {
        com.syvonix.lib.applet.client.FinAppTrace.d("PersistentCookieJar", "loadCache clear cache, scope(appId)=" + appId);
        cache.clear(appId);
        List<okhttp3.Cookie> persistedCookies = persistor.loadAll(appId);
        com.syvonix.lib.applet.client.FinAppTrace.d("PersistentCookieJar", "loadCache cache add cookies(from persistor), count=" + cookieCount(persistedCookies) + ", scope(appId)=" + appId);
        cache.addCookies(appId, persistedCookies);
    }

    @Override
    public synchronized void saveFromResponse(@org.jetbrains.annotations.NotNull okhttp3.HttpUrl url, @org.jetbrains.annotations.NotNull List<okhttp3.Cookie> cookies) {
        String appId = com.syvonix.lib.applet.main.AppletRuntime.Companion.getAppId();
        com.syvonix.lib.applet.client.FinAppTrace.d("PersistentCookieJar", "saveFromResponse url=" + url + ", cookies count=" + cookieCount(cookies) + ", appId=" + appId);
        if (appId == null) {
            com.syvonix.lib.applet.client.FinAppTrace.d("PersistentCookieJar", "saveFromResponse appId is null, return");
            return;
        }

        com.syvonix.lib.applet.client.FinAppTrace.d("PersistentCookieJar", "saveFromResponse cache add cookies, count=" + cookieCount(cookies) + ", appId=" + appId);
        // The memory store receives session cookies too, so they are sent on later requests until
        // the scope is cleared or reloaded.
        cache.addCookies(appId, cookies);
        List<okhttp3.Cookie> persistentCookies = persistentOnly(cookies);
        com.syvonix.lib.applet.client.FinAppTrace.d("PersistentCookieJar", "saveFromResponse persistor save cookies, count=" + cookieCount(persistentCookies) + ", appId=" + appId);
        persistor.saveAll(appId, persistentCookies);
    }

    /**
     * Keeps the cookies whose persistent() is true, in their original order; an empty input gives an empty
     * list.
     */
    private static List<okhttp3.Cookie> persistentOnly(List<okhttp3.Cookie> cookies) {
        List<okhttp3.Cookie> persistentCookies = new ArrayList<>();

        for (okhttp3.Cookie cookie : cookies) {
            if (cookie.persistent()) {
                persistentCookies.add(cookie);
            }
        }

        return persistentCookies;
    }

    @Override
    public synchronized List<okhttp3.Cookie> loadForRequest(@org.jetbrains.annotations.NotNull okhttp3.HttpUrl url) {
        String appId = com.syvonix.lib.applet.main.AppletRuntime.Companion.getAppId();
        com.syvonix.lib.applet.client.FinAppTrace.d("PersistentCookieJar", "loadForRequest url=" + url + ", appId=" + appId);
        if (appId == null) {
            com.syvonix.lib.applet.client.FinAppTrace.d("PersistentCookieJar", "loadForRequest appId is null, return empty list");
            return Collections.emptyList();
        }

        // For example, with lastAppId "A" and appId "B", scope B is rebuilt. Scope A's cookies
        // stay in memory, and a later switch back to A rebuilds A from the persistor.
        if (lastAppId == null) {
            com.syvonix.lib.applet.client.FinAppTrace.d("PersistentCookieJar", "loadForRequest load cache");
            loadCache(appId);
        } else if (!appId.equals(lastAppId)) {
            com.syvonix.lib.applet.client.FinAppTrace.d("PersistentCookieJar", "loadForRequest appId changed, reload cache");
            loadCache(appId);
        }
        lastAppId = appId;

        List<okhttp3.Cookie> expiredCookies = new ArrayList<>();
        List<okhttp3.Cookie> validCookies = new ArrayList<>();

        // Removing through this iterator deletes the cookie from the store's own set. An expired
        // cookie is dropped even if it would match the URL.
        Iterator<okhttp3.Cookie> it = cache.iterateCookies(appId);
        while (it.hasNext()) {
            okhttp3.Cookie currentCookie = it.next();
            if (isExpired(currentCookie)) {
                expiredCookies.add(currentCookie);
                com.syvonix.lib.applet.client.FinAppTrace.d("PersistentCookieJar", "loadForRequest cache remove expired cookie, appId=" + appId);
                it.remove();

            } else if (currentCookie.matches(url)) {
                validCookies.add(currentCookie);
            }
        }

        if (!expiredCookies.isEmpty()) {
            com.syvonix.lib.applet.client.FinAppTrace.d("PersistentCookieJar", "loadForRequest persistor remove expired cookies, count=" + cookieCount(expiredCookies) + ", appId=" + appId);
        }
        // This runs even when the list is empty; only the log line depends on finding expired
        // cookies.
        persistor.removeAll(appId, expiredCookies);

        com.syvonix.lib.applet.client.FinAppTrace.d("PersistentCookieJar", "loadForRequest return cookies, count=" + cookieCount(validCookies) + ", appId=" + appId);
        return validCookies;
    }

    private static boolean isExpired(okhttp3.Cookie cookie) {
        // Strictly below the current epoch millis: an expiresAt() equal to now still counts as valid.
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    // Only the number of cookies is traced so that cookie values stay out of the log.
    private static int cookieCount(Collection<?> cookies) {
        // A null collection counts as 0 instead of throwing.
        return cookies == null ? 0 : cookies.size();
    }

    /**
     * Only the memory scope is emptied; the persistor and lastAppId are left as they are. A later
     * request with the same id therefore does not reload, and sees only cookies saved after the
     * clear.
     */
    public synchronized void clearCache(String appId) {
        cache.clear(appId);
    }
}
