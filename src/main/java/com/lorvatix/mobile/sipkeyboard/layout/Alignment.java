/*
 * Maps alignment names from layout JSON to integer constants, falling back to LEFT.
 */
package com.lorvatix.mobile.sipkeyboard.layout;

public final class Alignment {
    /**
     * value is "left"
     * */
    public static final int LEFT = 1;

    /**
     * value is "center"
     * */
    public static final int CENTER = 2;

    /**
     * value is "right"
     * */
    public static final int RIGHT = 3;

    private static final int[] ALL = {LEFT, CENTER, RIGHT};

    protected Alignment() {
    }

    /**
     * Any name other than the three listed yields LEFT. A null argument makes the string switch
     * throw NullPointerException.
     */
    public static int parseAlignment(String alignment) {
        switch (alignment) {
            case "left":
                return LEFT;
            case "center":
                return CENTER;
            case "right":
                return RIGHT;
            default:
                return LEFT;
        }
    }

    public static int[] getAll() {
        // Returns a copy, so callers cannot change ALL.
        return ALL.clone();
    }
}
