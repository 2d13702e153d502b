/*
 * Handler for ForbiddenException that ignores the exception's contents and calls onConfirm on its
 * callback. With a null callback, handle returns false, so this handler does not report the
 * throwable as handled.
 */
package com.norlatix.wallet.error;

import android.os.Bundle;

import com.norlatix.common.error.ErrorManager;

public class ForbiddenExceptionHandler implements ErrorManager.ExceptionHandler {
    private ForbiddenCallback callback;

    public ForbiddenExceptionHandler(ForbiddenCallback callback) {
        this.callback = callback;
    }

    @Override
    public Class<? extends Throwable> getExceptionClass() {
        return ForbiddenException.class;
    }

    @Override
    public boolean handle(Throwable throwable, Bundle data, ErrorManager errorManager) {
        if (callback != null) {
            callback.onConfirm();
            return true;
        }

        return false;
    }

    public interface ForbiddenCallback {
        void onConfirm();
    }
}
