/*
 * Handler for IdentityHelpException that forwards the exception's error description to the
 * callback's onMessage. It returns true only when a callback exists. The cast relies on this
 * handler receiving only the type named by getExceptionClass.
 */
package com.norlatix.wallet.error;

import android.os.Bundle;

import com.norlatix.common.error.ErrorManager;

public class IdentityHelpHandler implements ErrorManager.ExceptionHandler {
    private IdentityHelpCallback callback;

    public IdentityHelpHandler(IdentityHelpCallback callback) {
        this.callback = callback;
    }

    @Override
    public Class<? extends Throwable> getExceptionClass() {
        return IdentityHelpException.class;
    }

    @Override
    public boolean handle(Throwable throwable, Bundle data, ErrorManager errorManager) {
        if (callback != null) {
            callback.onMessage(((IdentityHelpException) throwable).getErrorDesc());
            return true;
        }

        return false;
    }

    public interface IdentityHelpCallback {
        void onMessage(String msg);
    }
}
