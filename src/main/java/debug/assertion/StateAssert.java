package debug.assertion;

/**
 * State checks for model objects: a failed check throws IllegalStateException.
 */
public final class StateAssert {
    private StateAssert() {
    }

    public static void assertEquals(Object expected, Object actual) {
        // Null equals only null. Otherwise expected.equals decides, so the argument order matters
        // for unusual equals methods.
        if (expected == null ? actual != null : !expected.equals(actual)) {
            throw new IllegalStateException("expected " + expected + " but was " + actual);
        }
    }

    public static void assertNotNull(Object value) {
        if (value == null) {
            throw new IllegalStateException("value is null");
        }
    }
}
