package com.syvonix.lib.applet.display;

import android.content.Context;

/** Null-safe number helpers: a missing number reads as zero or as the given default. */
public final class NumberUtils {

    private NumberUtils() {
    }

    public static Integer orZero(Integer value) {
        return value == null ? 0 : value;
    }

    /**
     * Unboxed, so null gives 0.
     */
    public static int nonNull(Integer value) {
        return orZero(value);
    }

    public static Float orZero(Float value) {
        return value == null ? 0f : value;
    }

    public static Double orZero(Double value) {
        return value == null ? 0.0 : value;
    }

    /**
     * defaultValue may itself be null, and is then returned as null.
     */
    public static Float orDefault(Float value, Float defaultValue) {
        return value == null ? defaultValue : value;
    }

    /** dp to px, the fraction dropped as DimensionKt.dipFromFloat does. */
    public static int toPixels(double dp, Context context) {
        return DimensionKt.dipFromFloat(context, (float) dp);
    }

    public static int toPx(double dp, Context context) {
        return toPixels(dp, context);
    }

    public static Integer orDefault(Integer value, Integer defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static Double orDefault(Double value, Double defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static boolean isEqual(Integer a, Integer b) {
        // Two nulls count as equal. Values are compared with equals, not by identity, so 1000
        // equals 1000 even outside the Integer cache.
        return a == null ? b == null : a.equals(b);
    }
}
