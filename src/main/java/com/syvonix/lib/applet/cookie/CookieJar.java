package com.syvonix.lib.applet.cookie;

/**
 * Adds no members to m_2; PersistentCookieJar implements it directly.
 */
public interface CookieJar extends okhttp3.CookieJar {

}
