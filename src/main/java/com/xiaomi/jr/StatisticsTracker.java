package com.xiaomi.jr;

import com.xiaomi.jr.stats.MiStatSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Quality statistics: an event of a category with its parameters, given as key/value pairs; a
 * single trailing item is the event's "value".
 */
public class StatisticsTracker {

    public static void track(String category, String key, String value) {
        // The single trailing item becomes the "value" parameter.
        trackEvent(category, key, value);
    }

    public static void trackEvent(String category, String key, String... params) {
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            int i = 0;
            // Pairs become entries, e.g. ("a", "1", "b") gives {a=1, value=b}; a repeated key
            // keeps its last value.
            for (; i + 1 < params.length; i += 2) {
                map.put(params[i], params[i + 1]);
            }
            if (i < params.length) {
                map.put("value", params[i]);
            }
        }
        MiStatSdk.track(category, key, map);
    }
}
