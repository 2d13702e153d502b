package com.xiaomi.jr.common.utils;

import android.text.TextUtils;

import com.xiaomi.jr.common.FlagSettings;

/**
 * Converts URLs between their normal (production) form and the form of the current
 * environment: in staging (FlagSettings.firstFlag) "https://host/..." is "http://staging.host/...".
 */
public class UrlConverter {
    private static final String HTTPS = "https://";
    private static final String STAGING = "http://staging.";

    public static String convert(String url) {
        return toEnvUrl(url);
    }

    public static String convertUrl(String url) {
        return toEnvUrl(url);
    }

    public static String toEnvUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        url = toNormalUrl(url);
        if (FlagSettings.firstFlag && url.startsWith(HTTPS)) {
            return STAGING + url.substring(HTTPS.length());
        }
        return url;
    }

    public static String toNormalUrl(String url) {
        // Null passes through. Only links that start with the exact staging prefix are turned back
        // into https.
        if (url != null && url.startsWith(STAGING)) {
            return HTTPS + url.substring(STAGING.length());
        }
        return url;
    }
}
