package com.syvonix.lib.applet.provider;

/** The store API calls made with the applet's cookies (CookieJarProvider builds it). */
public interface ApiService {
}
