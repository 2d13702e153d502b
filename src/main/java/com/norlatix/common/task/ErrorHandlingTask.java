package com.norlatix.common.task;

import android.content.Context;
import android.os.Bundle;

import com.norlatix.common.R;
import com.norlatix.common.error.ErrorManager;
import com.norlatix.common.error.PaymentException;

import rx.functions.Action1;

/**
 * Handles the failure of a payment call: its error manager's handlers get the error first, and
 * what none of them handles goes to onError with the error's code and message.
 */
public abstract class ErrorHandlingTask implements Action1<Throwable> {
    private final Context context;
    private final ErrorManager errorManager = new ErrorManager();

    public ErrorHandlingTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public ErrorManager getErrorHandler() {
        return errorManager;
    }

    @Override
    public void call(Throwable throwable) {
        // Handlers get a fresh Bundle, and one that returns true skips onError. A null throwable
        // isn't dispatched and reaches onError with code 1.
        if (errorManager.dispatch(throwable, new Bundle())) {
            return;
        }
        if (throwable instanceof PaymentException) {
            PaymentException e = (PaymentException) throwable;
            onError(e.getErrorCode(), context.getString(e.getErrorResId()), e);
        } else {
            // A foreign error gets the unknown message here, whereas PaymentExceptionHandler
            // reports the server message.
            onError(1, context.getString(R.string.norlatix_error_unknown), throwable);
        }
    }

    protected abstract void onError(int errorCode, String errorDesc, Throwable throwable);
}
