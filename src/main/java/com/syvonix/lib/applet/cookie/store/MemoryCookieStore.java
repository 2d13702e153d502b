/*
 * Holds cookies in a HashMap of per-scope HashSets of CookieKey, so a cookie's identity decides
 * replacement and iteration order is unspecified.
 */
package com.syvonix.lib.applet.cookie.store;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MemoryCookieStore implements com.syvonix.lib.applet.cookie.store.CookieStore {

    /**
     * Once created, a scope's set is never removed from the map; clear only empties it.
     */
    private final Map<String, Set<com.syvonix.lib.applet.cookie.store.CookieKey>> cookiesByScope = new HashMap<>();

    @Override
    public void addCookies(String scope, Collection<okhttp3.Cookie> cookies) {
        Set<com.syvonix.lib.applet.cookie.store.CookieKey> originalCookies = cookiesByScope.get(scope);
        if (originalCookies == null) {
            originalCookies = new HashSet<>();
            cookiesByScope.put(scope, originalCookies);
        }
        for (com.syvonix.lib.applet.cookie.store.CookieKey cookie : com.syvonix.lib.applet.cookie.store.CookieKey.wrapAll(cookies)) {
            // HashSet.add keeps an existing equal element, so the old entry is removed first. That
            // way the newer cookie, with its new value or expiry, is the one stored.
            originalCookies.remove(cookie);
            originalCookies.add(cookie);
        }
    }

    @Override
    public Iterator<okhttp3.Cookie> iterateCookies(String scope) {
        Set<com.syvonix.lib.applet.cookie.store.CookieKey> cookies = cookiesByScope.get(scope);
        if (cookies != null) {
            return new com.syvonix.lib.applet.cookie.store.MemoryCookieStore.CookieIterator(cookies);
        } else {
            return Collections.emptyIterator();
        }
    }

    @Override
    public void clear(String scope) {
        Set<com.syvonix.lib.applet.cookie.store.CookieKey> cookies = cookiesByScope.get(scope);
        if (cookies != null) {
            // An unknown scope is ignored, and a known one keeps its empty set in the map.
            cookies.clear();
        }
    }

    /**
     * Unwraps each CookieKey to its cookie. remove goes to the set's own iterator, so removal
     * changes the store, and it must follow a next call.
     */
    private static class CookieIterator implements Iterator<okhttp3.Cookie> {

        private final Iterator<com.syvonix.lib.applet.cookie.store.CookieKey> keyIterator;

        public CookieIterator(Set<com.syvonix.lib.applet.cookie.store.CookieKey> cookies) {
            this.keyIterator = cookies.iterator();
        }

        @Override
        public boolean hasNext() {
            return keyIterator.hasNext();
        }

        @Override
        public void remove() {
            keyIterator.remove();
        }

        @Override
        public okhttp3.Cookie next() {
            return keyIterator.next().getCookie();
        }
    }

}
