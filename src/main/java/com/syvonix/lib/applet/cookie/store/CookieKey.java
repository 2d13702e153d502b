package com.syvonix.lib.applet.cookie.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keys are equal when name(), domain(), path(), secure() and hostOnly() match. Other cookie fields are ignored, so an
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
        return other.cookie.name().equals(cookie.name()) && other.cookie.domain().equals(cookie.domain()) &&
                other.cookie.path().equals(cookie.path()) && other.cookie.secure() == cookie.secure() &&
                other.cookie.hostOnly() == cookie.hostOnly();
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields compared in equals, keeping equal keys on equal hashes. A null
        // name(), domain() or path() throws here.
        int hash = 17;
        hash = 31 * hash + cookie.name().hashCode();
        hash = 31 * hash + cookie.domain().hashCode();
        hash = 31 * hash + cookie.path().hashCode();
        hash = 31 * hash + (!cookie.secure() ? 1 : 0);
        hash = 31 * hash + (!cookie.hostOnly() ? 1 : 0);
        return hash;
    }

    okhttp3.Cookie getCookie() {
        return cookie;
    }

}
