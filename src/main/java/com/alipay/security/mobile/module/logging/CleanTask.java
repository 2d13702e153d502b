/*
 * Runs the owner's log cleanup on whatever thread starts it, passing any exception to the error
 * reporter instead of letting it escape.
 */
package com.alipay.security.mobile.module.logging;

final class CleanTask implements Runnable {
    final LogCleaner owner;

    CleanTask(LogCleaner logCleaner) {
        this.owner = logCleaner;
    }

    @Override
    public final void run() {
        try {
            this.owner.cleanOldLogs();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }
}
