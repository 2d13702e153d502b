/*
 * Static registry: install stores one resolver and one page-list provider, and the two lookup
 * methods forward calls to whatever was stored most recently.
 */
package com.xiaomi.jr.feature.navigator;

import android.content.Intent;

import java.util.List;

public class NavigatorHelper {

    private static IntentUrlResolver resolver;
    private static PageListProvider provider;

    public static void install(IntentUrlResolver resolver, PageListProvider provider) {
        NavigatorHelper.resolver = resolver;
        NavigatorHelper.provider = provider;
    }

    public static String resolveUrl(Intent intent) {
        if (resolver == null) {
            // Before install, or after installing a null resolver, callers get an empty string
            // rather than null.
            return "";
        }

        return resolver.resolve(intent);
    }

    public static List<String> listPageNames() {
        if (provider == null) {
            return null;
        }

        return provider.getPageNames();
    }
}
