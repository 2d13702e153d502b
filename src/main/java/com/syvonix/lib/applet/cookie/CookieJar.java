package com.syvonix.lib.applet.cookie;

/**
 * Adds no members to okhttp3.CookieJar; PersistentCookieJar implements it directly.
 */
public interface CookieJar extends okhttp3.CookieJar {

}
