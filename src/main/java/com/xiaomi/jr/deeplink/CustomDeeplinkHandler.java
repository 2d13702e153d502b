package com.xiaomi.jr.deeplink;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Deep links that code handles instead of an activity.
 */
public class CustomDeeplinkHandler {

    public interface Handler {
        /**
         * @param intent holds the link under "url", and "title" and the route's extras
         */
        void handle(Object caller, Intent intent);
    }

    /**
     * Routes the link that an outside intent carries, as its data or its "url" extra.
     */
    public static void handleIntent(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // The intent's data wins over the "url" extra. With neither, nothing is opened.
        String url = intent.getDataString();
        if (TextUtils.isEmpty(url)) {
            url = intent.getStringExtra("url");
        }
        if (!TextUtils.isEmpty(url)) {
            // All the intent's extras are passed on to the opened target.
            DeeplinkUtils.openDeeplink(context, intent.getStringExtra("title"), url, null, intent.getExtras());
        }
    }
}
