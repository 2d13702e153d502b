/*
 * Handler for PassErrorException that unpacks canInput, title and description and passes them to
 * onPassError. The cast runs before the callback check, whether or not a callback is set. With no
 * callback, handle returns false.
 */
package com.norlatix.wallet.error;

import android.os.Bundle;

import com.norlatix.common.error.ErrorManager;

public class PassErrorHandler implements ErrorManager.ExceptionHandler {
    private PassErrorCallback callback;

    public PassErrorHandler(PassErrorCallback callback) {
        this.callback = callback;
    }

    @Override
    public Class<? extends Throwable> getExceptionClass() {
        return PassErrorException.class;
    }

    @Override
    public boolean handle(Throwable throwable, Bundle data, ErrorManager errorManager) {
        PassErrorException cast = (PassErrorException) throwable;
        if (callback != null) {
            callback.onPassError(cast.isCanInput(), cast.getTitle(), cast.getDescription());
            return true;
        }

        return false;
    }

    public interface PassErrorCallback {
        void onPassError(boolean canInput, String title, String description);
    }
}
