package com.xiaomi.jr.cert.http;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages the certification HTTP layer logged during the current verification.
 */
public class MessageLogger {
    /**
     * Grows without bound until reset is called.
     */
    private static final List<String> messages = new ArrayList<>();

    public static synchronized void log(String message) {
        messages.add(message);
    }

    public static synchronized List<String> getMessages() {
        // Returns a copy, so callers can iterate while other threads keep logging.
        return new ArrayList<>(messages);
    }

    public static synchronized void reset() {
        messages.clear();
    }
}
