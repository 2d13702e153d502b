/*
 * Stores cookies in named scopes, with iteration and per-scope clearing.
 */
package com.syvonix.lib.applet.cookie.store;

import java.util.Collection;
import java.util.Iterator;

public interface CookieStore {

    void addCookies(String scope, Collection<okhttp3.Cookie> cookies);

    Iterator<okhttp3.Cookie> iterateCookies(String scope);

    void clear(String scope);

}
