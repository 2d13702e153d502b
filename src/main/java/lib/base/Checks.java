package lib.base;

/**
 * Argument checks: a null reference throws NullPointerException, a false condition
 * IllegalArgumentException.
 */
public final class Checks {
    private Checks() {
    }

    /**
     * Returns the value itself, so a check can sit inside an assignment or a call argument.
     */
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }
}
