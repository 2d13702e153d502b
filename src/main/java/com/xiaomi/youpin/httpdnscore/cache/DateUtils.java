/*
 * Converts between epoch-second strings and "yyyy-MM-dd HH:mm:ss" text, never throwing; bad input
 * falls back to zero or the current time.
 */
package com.xiaomi.youpin.httpdnscore.cache;

import android.text.TextUtils;

import java.text.SimpleDateFormat;

public class DateUtils {
    /**
     * Shared formatter using the device's default time zone and locale.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static String formatTimestamp(String time) {
        try {
            // Seconds become milliseconds, e.g. "60" gives 60000; a non-numeric string parses to
            // 0, so the epoch itself is formatted.
            long timestamp = parseSeconds(time) * 1000;
            return FORMAT.format(timestamp);
        } catch (Exception exception) {
            return FORMAT.format(System.currentTimeMillis());
        }
    }
    public static long parseSeconds(String second) {
        long seconds = 0;
        // Null or empty input returns 0, as does any unparsable value below.
        if (TextUtils.isEmpty(second))
            return seconds;
        
        try {
            seconds = Long.valueOf(second);
        } catch(Exception e) {
        }
        return seconds;
    }
    static String parseDateToSeconds(String date) {
        try {
            // Milliseconds are truncated to whole seconds; an unparsable date yields the current
            // time in seconds instead.
            return String.valueOf(FORMAT.parse(date).getTime() / 1000L);
        } catch (Exception exception) {
            return String.valueOf(System.currentTimeMillis() / 1000);
        }
    }
}
