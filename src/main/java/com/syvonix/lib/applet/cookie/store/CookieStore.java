package com.syvonix.lib.applet.cookie.store;

import java.util.Collection;
import java.util.Iterator;

/**
 * Cookies are grouped by a scope string, and each call affects one scope.
 */
public interface CookieStore {

    void addCookies(String scope, Collection<com.syvonix.lib.applet.c.b.l_2> cookies);

    Iterator<com.syvonix.lib.applet.c.b.l_2> iterateCookies(String scope);

    void clear(String scope);

}
