package com.syvonix.lib.applet.cookie;

/**
 * Adds no members to m_2; PersistentCookieJar implements it directly.
 */
public interface CookieJar extends com.syvonix.lib.applet.c.b.m_2 {

}
