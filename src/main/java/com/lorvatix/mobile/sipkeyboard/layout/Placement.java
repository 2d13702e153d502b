/*
 * Maps Alignment values to three local constants, where anything other than LEFT or RIGHT gives
 * ALIGN_CENTER. copyValues returns a fresh clone on each call, so callers cannot alter the shared
 * table.
 */
package com.lorvatix.mobile.sipkeyboard.layout;


public final class Placement {
    public static final int ALIGN_LEFT = 1;

    public static final int ALIGN_CENTER = 2;

    public static final int ALIGN_RIGHT = 3;

    private static final int VALUES[] = { ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT };

    public static int[] copyValues() {
        return VALUES.clone();
    }

    // Unset (0) and any other alignment fall back to ALIGN_CENTER.
    public static int resolve(int alignment) {
        int result = ALIGN_CENTER;
        switch (alignment) {
            case Alignment.LEFT:
                result = ALIGN_LEFT;
                break;
            case Alignment.RIGHT:
                result = ALIGN_RIGHT;
                break;
            default:
                result = ALIGN_CENTER;
                break;
        }
        return result;
    }

    protected Placement() {
    }

}
