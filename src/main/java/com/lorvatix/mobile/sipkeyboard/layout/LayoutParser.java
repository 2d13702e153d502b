/*
 * Provides the parsing helpers that the layout classes share: colour strings to ARGB integers, and
 * strings to one-character arrays.
 */
package com.lorvatix.mobile.sipkeyboard.layout;

import java.math.BigInteger;

public abstract class LayoutParser {
    /**
     * Drops the first character and reads the rest as hex. Six digits get an "FF" alpha prefix, so
     * "#336699" gives 0xFF336699. Null or fewer than seven characters gives -1.
     */
    protected static int parseColor(String colorStr) {
        if (colorStr != null && colorStr.length() >= 7) {
            String color = colorStr.substring(1, colorStr.length());
            if (color.length() == 6) {
                color = "FF" + color;
            }
            BigInteger bigInteger = new BigInteger(color, 16);
            return bigInteger.intValue();
        }
        return -1;
    }

    protected static String[] splitChars(String origin) {
        if (origin == null) {
            return null;
        }

        // One entry per UTF-16 char.
        String[] results = new String[origin.length()];
        for (int i = 0; i < origin.length(); i++) {
            results[i] = String.valueOf(origin.charAt(i));
        }
        return results;
    }
}
