/*
 * Static helpers that decide how an intent or URI may be handled. findWhitelistedActivity asks the
 * PackageManager for matching activities and returns the first whose package passes
 * isWhitelistedPackage, an exact match against a fixed list. isAppScheme treats any URI whose
 * scheme is neither http nor https as an app scheme.
 */
package com.norlatix.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * External app util, used for checking app info.
 */
public class ExternalAppUtils {
    private static final String HTTP_SCHEME = "http";

    private static final String HTTPS_SCHEME = "https";

    /**
     * packages whose activities may be resolved for an intent
     */
    private static final String[] WHITELISTED_PACKAGES = new String[] {
            "com.norlatix.wallet",
            "com.xiaomi.payment",
            "com.miui.dalmedor", "com.xiaomi.jr", "com.miui.virtualsim",
            // themes
            "com.android.thememanager",
            // browser
            "com.android.browser"
    };

    /**
     * Private so the class is only used through its static methods.
     */
    private ExternalAppUtils() {
    }

    public static ResolveInfo findWhitelistedActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return null;
        }

        PackageManager packageManager = context.getPackageManager();
        // Flag 0 adds no filtering, so the PackageManager's result order decides which allowed
        // match is returned.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);

        for (int i = 0; i < resolveInfos.size(); i++) {
            ResolveInfo resolveInfo = resolveInfos.get(i);
            if (isWhitelistedPackage(resolveInfo.activityInfo.packageName)) {
                return resolveInfo;
            }
        }

        return null;
    }

    /**
     * Comparison is exact and case-sensitive; a null name matches nothing, because equals on a
     * list entry returns false.
     */
    private static boolean isWhitelistedPackage(String packageName) {
        for (String whitelistedPackage : WHITELISTED_PACKAGES) {
            if (whitelistedPackage.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * whether uri scheme is an app scheme
     */
    public static boolean isAppScheme(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }

        Uri parsedUri = Uri.parse(uri);
        // A string with no scheme gives a null scheme and so returns true; the check is
        // case-sensitive, so an upper-case "HTTP" scheme also counts as an app scheme.
        return !HTTP_SCHEME.equals(parsedUri.getScheme())
                && !HTTPS_SCHEME.equals(parsedUri.getScheme());
    }
}
