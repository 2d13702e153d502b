package com.xiaomi.jr.http;

import android.content.Context;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * The cookies of web requests, kept across starts: a page's login cookies come back with its
 * later requests.
 */
public class AccountCookieJar extends PersistentAppCookieJar {

    public AccountCookieJar(Context context) {
        super(context);
    }

    /**
     * Logs only the host and the number of cookies, not their values.
     */
    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        logMessage(this, "save " + cookies.size() + " cookies of " + url.host(), new String[0], null);
        super.saveFromResponse(url, cookies);
    }

    /**
     * The options and join point are used by the log aspect; the body just logs at debug level.
     */
    static final void logMessage(AccountCookieJar jar, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logOtherMessage(AccountCookieJar jar, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }
}
