package com.syvonix.lib.applet.utils;

import java.io.Closeable;

/** Stream helpers. */
public final class StreamUtils {

    private StreamUtils() {
    }

    /** Closes each non-null stream, ignoring errors. */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    // Any exception is swallowed, so one failing close doesn't keep the rest from
                    // closing.
                    closeable.close();
                } catch (Exception ignored) {
                    // nothing to do
                }
            }
        }
    }
}
