package sdk.common.support.util.log;

import android.util.Log;

/**
 * Error log of the crypto kits, configured once by {@link #setConfig}.
 */
public final class Logger {

    private static volatile LogConfig config;

    private Logger() {
    }

    public static void setConfig(LogConfig logConfig) {
        config = logConfig;
    }

    public static void logError(Class<?> source, String message, int errorCode) {
        // Read once into a local, so a concurrent setConfig cannot change it between the null
        // check and the use.
        LogConfig current = config;
        if (current != null && current.isEnabled()) {
            Log.e(source.getSimpleName(), message + " (code " + errorCode + ")");
        }
    }
}
