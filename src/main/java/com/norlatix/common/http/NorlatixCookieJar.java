/*
 * Cookie jar that sends no cookies with requests and leaves saving to its persistent parent.
 */
package com.norlatix.common.http;

import android.content.Context;

import com.xiaomi.jr.http.PersistentAppCookieJar;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Custom CookieJar.
 */
public class NorlatixCookieJar extends PersistentAppCookieJar {

    private static final String TAG = "Norlatix_http_cookJar";

    public NorlatixCookieJar(Context context) {
        super(context);
    }

    /**
     * Returns a fresh empty list each time, so no stored cookie is attached to any outgoing
     * request.
     */
    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        //do not send any cookie now
        return new ArrayList<>();
    }
}
