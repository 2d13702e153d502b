package com.xiaomi.jr.http.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL encoding in UTF-8 as RFC 3986 wants it: spaces as %20, "*" encoded, "~" kept.
 */
public class UrlEncodeUtils {

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder writes spaces as "+", keeps "*" and encodes "~", so "a b*~" becomes
            // "a%20b%2A~".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
