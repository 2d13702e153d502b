package com.xiaomi.jr.idcardverifier.utils;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of the running ID-card verification (partnerId, from and the caller's extras),
 * sent with its certification requests.
 */
public class IdCardVerifyConfig {
    private static Context appContext;
    private static Map<String, String> params = Collections.emptyMap();

    public static synchronized void setup(Context context, Map<String, String> certParams) {
        // Keeps the application context, not the caller's, so a held activity is not kept alive by
        // this static field.
        appContext = context.getApplicationContext();
        // Copied so later changes to the caller's map don't alter the stored params; a null map
        // throws here.
        params = new HashMap<>(certParams);
    }

    public static synchronized Map<String, String> getParams() {
        // A read-only view over the current map.
        return Collections.unmodifiableMap(params);
    }

    public static synchronized Context getContext() {
        return appContext;
    }
}
