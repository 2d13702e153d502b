package com.android.jalvirex.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers using the fixed "yyyy-MM-dd HH:mm:ss" pattern.
 */
public class TimeUtils {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String getNowString() {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; the fixed locale
        // keeps output independent of device settings.
        return getNowString(new SimpleDateFormat(PATTERN, Locale.CHINA));
    }

    public static String getNowString(SimpleDateFormat format) {
        return format.format(new Date());
    }

    public static Date getNowDate() {
        return new Date();
    }

    public static Date string2Date(String time) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /** time 加上 timeSpan 个 unit 毫秒后的时间 */
    public static Date getDate(String time, long timeSpan, int unit) {
        Date date = string2Date(time);
        // The offset is timeSpan * unit ms, e.g. timeSpan 2 with unit 60000 adds 120000 ms, two
        // minutes.
        return date == null ? null : new Date(date.getTime() + timeSpan * unit);
    }
}
