package com.lorvatix.mobile.sipkeyboard.layout;


/**
 * Key kinds of a laid-out key (held in BaseStyle's keyType), numbered from 1. DELETE repeats
 * while held, the logo keeps its own style, and the page-switch keys are told apart by index.
 */
public final class InputConfig {
    public static final int TEXT_PRIMARY = 1;
    public static final int TEXT_SECONDARY = 2;
    public static final int NUMBER = 3;
    public static final int SYMBOL = 4;
    public static final int CAPS_LOCK = 5;
    public static final int DELETE = 6;
    public static final int DONE = 7;
    public static final int LOGO = 8;
    public static final int SWITCH = 9;
    public static final int REPEAT = DELETE;
    public static final int FIXED_STYLE_KEY = LOGO;
    public static final int INDEXED_KEY = SWITCH;

    private static final int[] VALUES = {TEXT_PRIMARY, TEXT_SECONDARY, NUMBER, SYMBOL, CAPS_LOCK,
            DELETE, DONE, LOGO, SWITCH};

    private InputConfig() {
    }

    public static int[] values() {
        return VALUES.clone();
    }

    /** Maps a KeyCode of the layout JSON to its key kind; a key without a type is the logo. */
    public static int fromKeyType(int keyCode) {
        switch (keyCode) {
            case KeyCode.INPUT:
                return TEXT_PRIMARY;
            case KeyCode.SHIFT:
                return TEXT_SECONDARY;
            case KeyCode.FUNCTION:
                return SYMBOL;
            case KeyCode.SPACE:
                return NUMBER;
            case KeyCode.CAPS_LOCK:
                return CAPS_LOCK;
            case KeyCode.DELETE:
                return DELETE;
            case KeyCode.DONE:
                return DONE;
            case KeyCode.SWITCH:
            case KeyCode.BACK:
                return SWITCH;
            default:
                return LOGO;
        }
    }
}
