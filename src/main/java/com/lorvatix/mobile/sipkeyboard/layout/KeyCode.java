package com.lorvatix.mobile.sipkeyboard.layout;

/**
 * Key codes of the "type" field of the layout JSON (LayoutLoader). INPUT, SHIFT, FUNCTION and
 * SPACE are the four character keys (letter, ferry letter, symbol, digit), which take their label
 * from the page's titles; the others are the action keys.
 */
public final class KeyCode {
    public static final int NONE = 0;
    public static final int INPUT = 1;
    public static final int SHIFT = 2;
    public static final int FUNCTION = 3;
    public static final int SPACE = 4;
    public static final int CAPS_LOCK = 5;
    public static final int DELETE = 6;
    public static final int DONE = 7;
    public static final int SWITCH = 8;
    public static final int BACK = 9;

    private KeyCode() {
    }

    /** An unknown or empty type name gives NONE. */
    public static int parseKeyCode(String name) {
        // A switch on a null String throws NullPointerException, hence this check.
        if (name == null) {
            return NONE;
        }
        switch (name) {
            case "letter":
                return INPUT;
            case "ferry_letter":
                return SHIFT;
            case "symbol":
                return FUNCTION;
            // "digit" maps to SPACE, which is not a space bar; InputConfig.fromKeyType turns it
            // into NUMBER.
            case "digit":
                return SPACE;
            case "capslock":
                return CAPS_LOCK;
            case "delete":
                return DELETE;
            case "done":
                return DONE;
            case "switch":
                return SWITCH;
            // InputConfig treats BACK as another switch key.
            case "back":
                return BACK;
            default:
                return NONE;
        }
    }
}
