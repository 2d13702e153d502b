package com.android.jalvirex.framework.network.http;

/**
 * Only these two methods exist, and HttpRequestBean defaults to POST.
 */
public enum RequestMethod {
    GET,
    POST
}
