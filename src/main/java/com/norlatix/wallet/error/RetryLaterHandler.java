/*
 * Handler for RetryLaterException that calls onRetry on its callback without reading anything from
 * the exception. With no callback, handle returns false.
 */
package com.norlatix.wallet.error;

import android.os.Bundle;

import com.norlatix.common.error.ErrorManager;

public class RetryLaterHandler implements ErrorManager.ExceptionHandler {
    private RetryLaterCallback callback;

    public RetryLaterHandler(RetryLaterCallback callback) {
        this.callback = callback;
    }

    @Override
    public Class<? extends Throwable> getExceptionClass() {
        return RetryLaterException.class;
    }

    @Override
    public boolean handle(Throwable throwable, Bundle data, ErrorManager errorManager) {
        if (callback != null) {
            callback.onRetry();
            return true;
        }

        return false;
    }

    public interface RetryLaterCallback {
        void onRetry();
    }
}
