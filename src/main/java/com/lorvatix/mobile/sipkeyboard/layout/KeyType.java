package com.lorvatix.mobile.sipkeyboard.layout;

/**
 * The character-key groups of KeyCode that KeyLayout counts apart: letters (plain and ferry)
 * and symbols; digits are the remaining group.
 */
public final class KeyType {
    /**
     * These are KeyCode values, not InputConfig ones. SYMBOL is 3 here but 4 in InputConfig.
     */
    public static final int TEXT_PRIMARY = KeyCode.INPUT;
    public static final int TEXT_SECONDARY = KeyCode.SHIFT;
    public static final int SYMBOL = KeyCode.FUNCTION;

    private KeyType() {
    }
}
