// Stand-in for the MIUI analytics SDK's TimeUtils.
package com.xiaomi.analytics.update.utils;

public class TimeUtils {
    public static final long ONE_HOUR = 60 * 60 * 1000L;
    public static final long ONE_DAY = 24 * ONE_HOUR;
}
