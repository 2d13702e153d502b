package kit.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams without letting a failure (or a null stream) escape.
 */
public final class CloseUtils {
    private CloseUtils() {
    }

    /**
     * A null argument does nothing. Only IOException is swallowed; runtime exceptions still
     * propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }
}
