/*
 * Maps each LayoutTypes constant, minus one, to a case number from 1 to 6 for letter, symbol,
 * number, decimal, ID card and custom, leaving any other slot at 0.
 */
package com.lorvatix.mobile.sipkeyboard.layout;


final class StyleOrdinalMap {
    static final int[] ordinalMap = new int[LayoutTypes.values().length];

    static {
        // Each assignment sits in its own try, so a NoSuchFieldError for one absent constant still
        // lets the rest be filled.
        try {
            ordinalMap[LayoutTypes.LETTER - 1] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            ordinalMap[LayoutTypes.SYMBOL - 1] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            ordinalMap[LayoutTypes.NUMBER - 1] = 3;
        } catch (NoSuchFieldError ignored) { }
        try {
            ordinalMap[LayoutTypes.DECIMAL - 1] = 4;
        } catch (NoSuchFieldError ignored) { }
        try {
            ordinalMap[LayoutTypes.ID_CARD - 1] = 5;
        } catch (NoSuchFieldError ignored) { }
        try {
            ordinalMap[LayoutTypes.CUSTOM - 1] = 6;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
