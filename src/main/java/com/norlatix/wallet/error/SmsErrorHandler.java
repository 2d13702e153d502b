/*
 * Handler for SmsErrorStatus that calls onSmsError without reading the status. With no callback,
 * handle returns false.
 */
package com.norlatix.wallet.error;

import android.os.Bundle;

import com.norlatix.common.error.ErrorManager;

public class SmsErrorHandler implements ErrorManager.ExceptionHandler {
    private SmsErrorCallback callback;

    public SmsErrorHandler(SmsErrorCallback callback) {
        this.callback = callback;
    }

    @Override
    public Class<? extends Throwable> getExceptionClass() {
        return SmsErrorStatus.class;
    }

    @Override
    public boolean handle(Throwable throwable, Bundle data, ErrorManager errorManager) {
        if (callback != null) {
            callback.onSmsError();
            return true;
        }

        return false;
    }

    public interface SmsErrorCallback {
        void onSmsError();
    }
}
