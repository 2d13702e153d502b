package com.jalvirex.fxc.open.base.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Shared shouldOverrideUrlLoading step of the account-opening web views: links that are not web
 * pages (tel:, mailto:, sms:, app schemes) are handed to the system instead of the web view.
 */
public class WebViewUtils {

    /** @return true when the url was handled here and the web view must not load it */
    public static boolean handleOverrideUrlLoading(Context context, String url) {
        if (url == null) {
            return false;
        }
        // Uri.parse does not throw. A url without "scheme:" (a relative one) has a null scheme and
        // is left to the web view.
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null) {
            return false;
        }
        // Schemes are case-insensitive, so "TEL:" and "tel:" take the same path.
        scheme = scheme.toLowerCase();
        // The web view loads these schemes itself. Returning false lets it go on.
        if (scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
                || scheme.equals("javascript") || scheme.equals("about") || scheme.equals("data")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MyLogger.e("WebViewUtils", "no app for " + url);
        }
        // This also runs when no app took the link, so the web view never tries to load a tel:,
        // mailto: or similar url itself.
        return true;
    }
}
