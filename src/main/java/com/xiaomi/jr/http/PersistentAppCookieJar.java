/*
 * Cookie jar from the persistentcookiejar library that keeps cookies in an in-memory
 * SetCookieCache backed by SharedPreferences storage. It is built from the application context, so
 * the jar never retains an Activity.
 */
package com.xiaomi.jr.http;

import android.content.Context;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.CookieCache;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

public class PersistentAppCookieJar extends PersistentCookieJar {

    protected Context context;

    public PersistentAppCookieJar(Context context) {
        this(new SetCookieCache(), new SharedPrefsCookiePersistor(context.getApplicationContext()));
        // Assigned after the delegating call because this(...) must come first; the two-argument
        // constructor leaves context null.
        this.context = context.getApplicationContext();
    }

    public PersistentAppCookieJar(CookieCache cache, CookiePersistor persistor) {
        super(cache, persistor);
    }

}
