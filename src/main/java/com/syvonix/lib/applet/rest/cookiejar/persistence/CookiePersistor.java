package com.syvonix.lib.applet.rest.cookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * Keeps the persistent cookies of each scope (applet id) in SharedPreferences, one entry a cookie.
 */
public class CookiePersistor {

    private static final String PREFS = "fin_applet_cookies";

    private final SharedPreferences prefs;

    public CookiePersistor(Context context) {
        // A null context leaves prefs null. Then loadAll returns an empty list, and saveAll and
        // removeAll do nothing.
        prefs = context == null ? null : context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public List<Cookie> loadAll(String scope) {
        List<Cookie> cookies = new ArrayList<>();
        if (prefs == null) {
            return cookies;
        }
        // The "|" closes the scope, so scope "a" does not pick up the keys of scope "ab".
        String prefix = scope + "|";
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Entries that are not strings or do not decode are skipped, but they stay stored.
            if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String) {
                Cookie cookie = decode((String) entry.getValue());
                if (cookie != null) {
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }

    public void saveAll(String scope, Collection<Cookie> cookies) {
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // A cookie with the same key overwrites the stored one. All writes go in one apply(),
        // which writes to disk in the background.
        for (Cookie cookie : cookies) {
            editor.putString(key(scope, cookie), encode(cookie));
        }
        editor.apply();
    }

    public void removeAll(String scope, Collection<Cookie> cookies) {
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) {
            editor.remove(key(scope, cookie));
        }
        editor.apply();
    }

    private static String key(String scope, Cookie cookie) {
        return scope + "|" + (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    private static String encode(Cookie cookie) {
        JSONObject json = new JSONObject();
        try {
            // Every name here is a literal, so these puts are not expected to throw.
            json.put("name", cookie.name()).put("value", cookie.value()).put("expiresAt", cookie.expiresAt())
                    .put("domain", cookie.domain()).put("path", cookie.path()).put("secure", cookie.secure())
                    .put("httpOnly", cookie.httpOnly()).put("hostOnly", cookie.hostOnly());
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    private static Cookie decode(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // A missing field or a value Cookie.Builder refuses makes decode return null, and
            // loadAll then skips the entry.
            Cookie.Builder builder = new Cookie.Builder().name(json.getString("name")).value(json.getString("value"))
                    .expiresAt(json.getLong("expiresAt")).path(json.getString("path"));
            String domain = json.getString("domain");
            // A host-only cookie must come back through hostOnlyDomain. domain() would also send
            // it to subdomains.
            if (json.optBoolean("hostOnly")) {
                builder.hostOnlyDomain(domain);
            } else {
                builder.domain(domain);
            }
            if (json.optBoolean("secure")) {
                builder.secure();
            }
            if (json.optBoolean("httpOnly")) {
                builder.httpOnly();
            }
            return builder.build();
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }
}
