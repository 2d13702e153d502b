package com.norlatix.common.http;

import android.content.Context;

import com.norlatix.common.R;
import com.norlatix.common.error.PaymentException;

/**
 * Turns a failure of a payment call into the error code and message that the caller shows: a
 * payment error gives its own code and message, anything else the server error.
 */
public abstract class PaymentExceptionHandler {
    private final Context context;

    public PaymentExceptionHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public void handle(Throwable throwable) {
        if (throwable instanceof PaymentException) {
            PaymentException e = (PaymentException) throwable;
            onError(e.getErrorCode(), context.getString(e.getErrorResId()), e);
        } else {
            onError(1, context.getString(R.string.norlatix_error_server), throwable);
        }
    }

    protected abstract void onError(int errCode, String errDesc, Throwable t);
}
