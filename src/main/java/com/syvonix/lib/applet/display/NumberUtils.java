package com.syvonix.lib.applet.display;

/** Null-safe number helpers: a missing number reads as zero or as the given default. */
public final class NumberUtils {

    private NumberUtils() {
    }

    public static int orZero(Integer value) {
        return value == null ? 0 : value;
    }

    public static Integer orDefault(Integer value, Integer defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static Double orDefault(Double value, Double defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static boolean isEqual(Integer a, Integer b) {
        return a == null ? b == null : a.equals(b);
    }
}
