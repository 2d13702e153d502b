package com.lorvatix.mobile.sipkeyboard.layout;

/**
 * Page types of a keyboard layout, numbered from 1 in declaration order (StyleOrdinalMap relies
 * on that order).
 */
public final class LayoutTypes {
    /**
     * The values must stay 1 to 6 with no gaps, because LayoutTypeMapper indexes ordinalMap with
     * type - 1.
     */
    public static final int LETTER = 1;
    public static final int SYMBOL = 2;
    public static final int NUMBER = 3;
    public static final int DECIMAL = 4;
    public static final int ID_CARD = 5;
    public static final int CUSTOM = 6;

    private static final int[] VALUES = {LETTER, SYMBOL, NUMBER, DECIMAL, ID_CARD, CUSTOM};

    private LayoutTypes() {
    }

    public static int[] values() {
        // A copy, so callers can't change the shared array.
        return VALUES.clone();
    }

    /**
     * Maps a page name of LayoutLoader ("letter", "symbol", "digit", "pureDigit", "digitMoney",
     * "digitId") to its type; any other name is a custom page.
     */
    public static int fromName(String name) {
        // The literal goes first, so a null name is safe and gives CUSTOM.
        if ("letter".equals(name)) {
            return LETTER;
        } else if ("symbol".equals(name)) {
            return SYMBOL;
        } else if ("digit".equals(name) || "pureDigit".equals(name)) {
            return NUMBER;
        } else if ("digitMoney".equals(name)) {
            return DECIMAL;
        } else if ("digitId".equals(name)) {
            return ID_CARD;
        }
        return CUSTOM;
    }
}
