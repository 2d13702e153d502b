package com.xiaomi.jr.cert.http;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.jr.account.AccountHint;
import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookies of the certification service: the logged-in account's service token for the request's
 * service, plus the cookies the service set during this session.
 */
public class SessionCookieJar implements CookieJar {
    private final Context context;
    private final Map<String, List<Cookie>> sessionCookies = new ConcurrentHashMap<>();

    public SessionCookieJar(Context context) {
        // Holds the application context, so a jar that outlives an activity does not keep it
        // alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Each response replaces all saved cookies for its host; cookies are keyed by host, not by
        // domain or path.
        sessionCookies.put(url.host(), new ArrayList<>(cookies));
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        List<Cookie> saved = sessionCookies.get(url.host());
        if (saved != null) {
            for (Cookie cookie : saved) {
                // Expired cookies are skipped on load but stay stored until the host's next
                // response replaces them.
                if (cookie.expiresAt() > System.currentTimeMillis()) {
                    cookies.add(cookie);
                }
            }
        }
        AccountHint hint = AccountManager2.getInstance().getAccountHint(context, url.toString(), "cert_cookie");
        // With no account hint only the session cookies go out; account cookies are appended after
        // them.
        if (hint != null) {
            add(cookies, url, "serviceToken", hint.serviceToken);
            add(cookies, url, "userId", hint.userId);
            add(cookies, url, "cUserId", hint.cUserId);
            add(cookies, url, hint.serviceId + "_slh", hint.slh);
            add(cookies, url, hint.serviceId + "_ph", hint.ph);
        }
        return cookies;
    }

    private static void add(List<Cookie> cookies, HttpUrl url, String name, String value) {
        // Null or empty values are skipped, so a missing field sends no cookie at all.
        if (!TextUtils.isEmpty(value)) {
            cookies.add(new Cookie.Builder().name(name).value(value).domain(url.host()).build());
        }
    }

    /**
     * The jar and join point are unused; only the message and options reach MifiLog.
     */
    static final void logAroundBody0(SessionCookieJar jar, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
