package com.xiaomi.jr.web.utils;

import android.app.Application;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

import com.xiaomi.jr.R;
import com.xiaomi.jr.web.WebManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's web set-up: which hosts its pages may come from, and clearing what web pages left
 * on the device.
 */
public class WebLinkUtils {

    /** Allows the app's own hosts (res array web_allowed_hosts; ".host" takes its subdomains too). */
    public static void init(Application application) {
        // Copied into an ArrayList, so WebManager receives a mutable list rather than a view of
        // the resource array.
        WebManager.setAllowedHosts(new ArrayList<>(Arrays.asList(
                application.getResources().getStringArray(R.array.web_allowed_hosts))));
    }

    /** Drops the cookies, web storage, saved form data and HTTP auth logins of web pages. */
    public static void clearWebData(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // The null callback means removal is not reported back. flush writes the emptied cookie
        // store to disk at once instead of waiting.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
        WebStorage.getInstance().deleteAllData();
        // Form data and HTTP auth logins are cleared from the WebView database of this context.
        WebViewDatabase database = WebViewDatabase.getInstance(context);
        database.clearFormData();
        database.clearHttpAuthUsernamePassword();
    }
}
