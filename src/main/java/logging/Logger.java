/*
 * Static logging facade that delegates to a swappable Printer, LogcatLogger by default, tagging
 * each message with the calling class's simple name.
 */
package logging;

import android.util.Log;

public final class Logger {

    private static Printer logger = LogcatLogger.getInstance();

    public static void setPrinter(final Printer printer) {
        // Null is ignored, so logger is never null.
        if (printer != null) {
            logger = printer;
        }
    }

    public static void debug(final Class<?> clientClass, final String msg) {
        if (logger.isLoggable(Log.ERROR)) {
            logger.print(clientClass.getSimpleName(), msg);
        }
    }

    public static void debugf(final Class<?> clientClass, final String format, final Object... args) {
        if (logger.isLoggable(Log.ERROR)) {
            // Formatting happens only after the loggable check; a null Locale applies no
            // localization, so debugf(Foo.class, "%d items", 3) prints "3 items" under tag Foo.
            final String msg = String.format(null, format, args);
            logger.print(clientClass.getSimpleName(), msg);
        }
    }

}
