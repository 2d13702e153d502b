package com.norlatix.sdk.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Tells which links of the payment web page leave the page for an app: links of a scheme other
 * than the web's, which an installed app resolves.
 */
final class UrlResolver {
    private UrlResolver() {
    }

    static boolean isOpenableUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        // A missing scheme, or http, https, about, javascript, file or data, stays in the page;
        // any other scheme may open an app.
        return scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")
                && !scheme.equalsIgnoreCase("about") && !scheme.equalsIgnoreCase("javascript")
                && !scheme.equalsIgnoreCase("file") && !scheme.equalsIgnoreCase("data");
    }

    static ResolveInfo checkIsOpenableIntent(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps to activities that take implicit intents; null means no app
        // handles the link.
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }
}
