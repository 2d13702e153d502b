package com.xiaomi.jr.common.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.jr.common.Environment;

import java.util.Locale;

/**
 * URL and text helpers.
 */
public class StringUtils {
    private static final String SOURCE_KEY = "_source";

    public static String getQueryParameter(String url, String key) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return Uri.parse(url).getQueryParameter(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getUrlParam(String url, String key) {
        return getQueryParameter(url, key);
    }

    public static boolean getBooleanQueryParameter(String url, String key, boolean defValue) {
        String value = getQueryParameter(url, key);
        if (value == null) {
            return defValue;
        }
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public static boolean getBooleanParameter(String url, String key, boolean defValue) {
        return getBooleanQueryParameter(url, key, defValue);
    }

    /**
     * Adds key=value to the URL's query, before any fragment. A null URL or key leaves the URL
     * as it is.
     */
    public static String appendQueryParameter(String url, String key, String value) {
        if (url == null || key == null) {
            return url;
        }
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        String pair = Uri.encode(key) + "=" + Uri.encode(value == null ? "" : value);
        String sep = url.contains("?") ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?";
        return url + sep + pair + fragment;
    }

    public static String appendParameter(String url, String key, String value) {
        return appendQueryParameter(url, key, value);
    }

    public static String appendParam(String url, String key, String value) {
        return appendQueryParameter(url, key, value);
    }

    /**
     * Adds the parameter unless the URL already has it or the value is empty.
     */
    public static String addUrlParameter(String url, String key, String value) {
        if (TextUtils.isEmpty(value) || getQueryParameter(url, key) != null) {
            return url;
        }
        return appendQueryParameter(url, key, value);
    }

    public static boolean contains(String text, String part, boolean caseSensitive) {
        if (text == null || part == null) {
            return false;
        }
        if (caseSensitive) {
            return text.contains(part);
        }
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    /**
     * The source that opened the URL, from its "_source" parameter.
     */
    public static String extractSource(String url) {
        return getQueryParameter(url, SOURCE_KEY);
    }

    /**
     * Adds the current environment (the opening source) as "_source", unless the URL has one.
     */
    public static String withSourceParam(String url) {
        return addUrlParameter(url, SOURCE_KEY, Environment.getEnvironment());
    }

    public static String extractBusinessId(String url) {
        return getQueryParameter(url, "businessId");
    }

    /**
     * The scene of a page: its host and path, without query.
     */
    public static String toScene(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        return (uri.getHost() == null ? "" : uri.getHost()) + (uri.getPath() == null ? "" : uri.getPath());
    }

    /**
     * A URL without its fragment and trailing slash, so equal pages compare equal.
     */
    public static String normalize(String url) {
        if (url == null) {
            return null;
        }
        int hash = url.indexOf('#');
        if (hash >= 0) {
            url = url.substring(0, hash);
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * A URL is safe when it is http(s) or the app's own scheme and has no script or file parts.
     */
    public static boolean isSafeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.ROOT);
        if (lower.startsWith("javascript:") || lower.startsWith("file:") || lower.startsWith("data:")) {
            return false;
        }
        if (!lower.startsWith("http://") && !lower.startsWith("https://") && !lower.startsWith("mifi://")) {
            return false;
        }
        return !lower.contains("<script") && !lower.contains("%3cscript");
    }

    public static String handleUrl(String url) {
        return processUrl(url);
    }

    /**
     * Brings a deep link into its normal form: trimmed, converted to the current environment.
     */
    public static String processUrl(String url) {
        if (url == null) {
            return null;
        }
        return UrlConverter.toEnvUrl(url.trim());
    }

    /**
     * Scanned text is accepted when it is a link of the app's own scheme.
     */
    public static boolean resolveScannedText(Context context, String text) {
        return text != null && text.startsWith("mifi://");
    }
}
