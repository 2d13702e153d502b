package debug.check;

/**
 * Null checks for request parameters.
 */
public final class NullCheck {
    private NullCheck() {
    }

    /**
     * Returns the value so the check can be used inline in an assignment.
     */
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
