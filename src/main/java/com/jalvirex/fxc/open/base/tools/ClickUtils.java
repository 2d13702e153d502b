package com.jalvirex.fxc.open.base.tools;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Guards against double taps: a second click with the same tag within the interval is too fast.
 */
public final class ClickUtils {

    private static final long DEFAULT_INTERVAL = 1000;
    private static final Map<String, Long> LAST = new HashMap<>();

    private ClickUtils() {
    }

    public static boolean clickTooFast(String tag) {
        return clickTooFast(tag, DEFAULT_INTERVAL);
    }

    /**
     * Tags are matched with equals. A click judged too fast does not refresh the stored time, so
     * the interval counts from the last accepted click. With 1000 ms, taps at 0, 600 and 1100 ms
     * give false, true, false.
     */
    public static synchronized boolean clickTooFast(String tag, long interval) {
        // elapsedRealtime keeps counting through deep sleep and is not moved by wall-clock
        // changes.
        long now = SystemClock.elapsedRealtime();
        Long last = LAST.get(tag);
        if (last != null && now - last < interval) {
            return true;
        }
        LAST.put(tag, now);
        return false;
    }
}
