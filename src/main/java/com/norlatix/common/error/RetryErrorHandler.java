/*
 * Handles NetworkException by calling a retry listener and reporting it handled; when no listener
 * was given, it returns false.
 */
package com.norlatix.common.error;

import android.os.Bundle;

public class RetryErrorHandler implements ErrorManager.ExceptionHandler {
    public interface RetryListener {
        void onRetry();
    }

    private RetryListener listener;

    public RetryErrorHandler(RetryListener listener) {
        this.listener = listener;
    }

    @Override
    public Class<? extends Throwable> getExceptionClass() {
        return NetworkException.class;
    }

    @Override
    public boolean handle(Throwable e, Bundle params, ErrorManager callback) {
        if (listener != null) {
            listener.onRetry();
            return true;
        }
        return false;
    }
}
