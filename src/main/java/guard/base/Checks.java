package guard.base;

/**
 * Argument and state checks that throw at once on a broken expectation.
 */
public final class Checks {
    private Checks() {
    }

    /**
     * Returns the reference so the check can be used inline.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * A false expression throws IllegalArgumentException with no message.
     */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
