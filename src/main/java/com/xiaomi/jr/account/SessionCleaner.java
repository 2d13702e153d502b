package com.xiaomi.jr.account;

import android.content.Context;
import android.webkit.CookieManager;

import com.xiaomi.jr.common.utils.MifiLog;

/**
 * Drops the session of the account: the cached service tokens and the web cookies.
 */
public class SessionCleaner {
    public static void clear(Context context) {
        AccountManager2.getInstance().clearHints();
        // Cookie removal failing is only logged, so the cached hints are cleared either way.
        try {
            CookieManager.getInstance().removeAllCookies(null);
        } catch (Exception e) {
            MifiLog.d("clear cookies failed: " + e);
        }
    }

    /**
     * Same as clear; neither method reads the context.
     */
    public static void clean(Context context) {
        clear(context);
    }
}
