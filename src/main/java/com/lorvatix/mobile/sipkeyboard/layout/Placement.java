package com.lorvatix.mobile.sipkeyboard.layout;


/**
 * Holds the three placement slots that Alignment values map onto. The constants double as the
 * contents of VALUES.
 */
public final class Placement {
    public static final int ALIGN_FIRST = 1;

    public static final int ALIGN_SECOND = 2;

    public static final int ALIGN_THIRD = 3;

    private static final int VALUES[] = { ALIGN_FIRST, ALIGN_SECOND, ALIGN_THIRD };

    /**
     * Returns a clone, so callers may change the array without affecting VALUES.
     */
    public static int[] copyValues() {
        return VALUES.clone();
    }

    // Unset (0) and any other alignment fall back to ALIGN_SECOND.
    public static int resolve(int alignment) {
        // This preset is overwritten on every path. The default branch gives the same value.
        int result = ALIGN_SECOND;
        switch (alignment) {
            case Alignment.LEFT:
                result = ALIGN_FIRST;
                break;
            case Alignment.RIGHT:
                result = ALIGN_THIRD;
                break;
            default:
                result = ALIGN_SECOND;
                break;
        }
        return result;
    }

    protected Placement() {
    }

}
