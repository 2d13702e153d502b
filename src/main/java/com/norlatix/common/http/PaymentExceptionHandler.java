package com.norlatix.common.http;

import android.content.Context;

import com.norlatix.common.R;
import com.norlatix.common.error.ErrorManager;
import com.norlatix.common.error.PaymentException;

/**
 * Turns a failure of a payment call into the error code and message that the caller shows: a
 * payment error gives its own code and message, anything else the server error. A handler of the
 * chain that takes the failure first ends it there.
 */
public abstract class PaymentExceptionHandler {
    private final Context context;
    private final ErrorManager handlerChain = new ErrorManager();

    public PaymentExceptionHandler(Context context) {
        // Keeps the application context, so the handler doesn't hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public ErrorManager getHandlerChain() {
        return handlerChain;
    }

    public void handle(Throwable throwable) {
        // The chain sees the error first, and a handler that returns true skips onError. A null
        // throwable isn't dispatched and reaches onError with code 1.
        if (handlerChain.dispatch(throwable, null)) {
            return;
        }
        if (throwable instanceof PaymentException) {
            PaymentException e = (PaymentException) throwable;
            onError(e.getErrorCode(), context.getString(e.getErrorResId()), e);
        } else {
            // Errors from outside the module are reported as server errors with code 1.
            onError(1, context.getString(R.string.norlatix_error_server), throwable);
        }
    }

    protected abstract void onError(int errCode, String errDesc, Throwable t);
}
