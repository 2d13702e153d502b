package com.syvonix.lib.applet.cookie.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keys are equal when e(), a(), f(), h() and c() match. Other cookie fields are ignored, so an
 * incoming cookie with the same identity replaces the stored one.
 */
class CookieKey {

    private final okhttp3.Cookie cookie;

    CookieKey(okhttp3.Cookie cookie) {
        this.cookie = cookie;
    }

    static List<com.syvonix.lib.applet.cookie.store.CookieKey> wrapAll(Collection<okhttp3.Cookie> cookies) {
        List<com.syvonix.lib.applet.cookie.store.CookieKey> keys = new ArrayList<>(cookies.size());
        for (okhttp3.Cookie cookie : cookies) {
            keys.add(new com.syvonix.lib.applet.cookie.store.CookieKey(cookie));
        }
        return keys;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof com.syvonix.lib.applet.cookie.store.CookieKey)) {
            return false;
        }
        com.syvonix.lib.applet.cookie.store.CookieKey other = (com.syvonix.lib.applet.cookie.store.CookieKey) o;
        return other.cookie.e().equals(cookie.e()) && other.cookie.a().equals(cookie.a()) &&
                other.cookie.f().equals(cookie.f()) && other.cookie.h() == cookie.h() &&
                other.cookie.c() == cookie.c();
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields compared in equals, keeping equal keys on equal hashes. A null
        // e(), a() or f() throws here.
        int hash = 17;
        hash = 31 * hash + cookie.e().hashCode();
        hash = 31 * hash + cookie.a().hashCode();
        hash = 31 * hash + cookie.f().hashCode();
        hash = 31 * hash + (!cookie.h() ? 1 : 0);
        hash = 31 * hash + (!cookie.c() ? 1 : 0);
        return hash;
    }

    okhttp3.Cookie getCookie() {
        return cookie;
    }

}
