package com.android.jalvirex.framework.util;

import java.io.UnsupportedEncodingException;

/**
 * Conversions that never throw: bad or null input gives an empty array or 0 instead.
 */
public class StringUtils {
    public static byte[] getBytesGBK(String value) {
        if (value == null) return new byte[0];
        try {
            return value.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            return value.getBytes();
        }
    }

    public static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double parseDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
