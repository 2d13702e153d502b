/*
 * Maps each InputConfig key-type constant, minus one, to the case number that labelOf switches on:
 * 1 and 2 for text, 3 for numbers and 4 for symbols. Every other slot stays 0.
 */
package com.lorvatix.mobile.sipkeyboard.layout;

final class KeyTypeOrdinalMap {
    static final int[] ordinalMap = new int[InputConfig.values().length];

    static {
        try {
            ordinalMap[InputConfig.TEXT_PRIMARY - 1] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            ordinalMap[InputConfig.TEXT_SECONDARY - 1] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            ordinalMap[InputConfig.NUMBER - 1] = 3;
        } catch (NoSuchFieldError ignored) { }
        try {
            ordinalMap[InputConfig.SYMBOL - 1] = 4;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
