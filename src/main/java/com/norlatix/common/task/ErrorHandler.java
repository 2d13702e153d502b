package com.norlatix.common.task;

import android.content.Context;

import com.norlatix.common.R;
import com.norlatix.common.error.ErrorInfo;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;

import rx.functions.Action1;

/**
 * Handles the error of a task subscription: a server error first goes to onServerError, and
 * whatever isn't handled there to onFailure, with the code and message of the error. The last
 * error is kept as an ErrorInfo.
 */
public abstract class ErrorHandler implements Action1<Throwable> {
    private final Context context;
    private ErrorInfo info;

    public ErrorHandler(Context context) {
        // Keeps the application context, so the handler doesn't hold on to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void call(Throwable error) {
        int code;
        String message;
        // Checked first, so a ServerException that is also a PaymentException takes this path.
        if (error instanceof ServerException) {
            ServerException e = (ServerException) error;
            code = e.getServerCode();
            message = e.getServerDesc();
            // A missing or empty server description falls back to the error's message resource.
            if (message == null || message.isEmpty()) {
                message = context.getString(e.getErrorResId());
            }
            // Recorded before onServerError, so getInfo is set even when that call handles the
            // error.
            info = new ErrorInfo(code, message, error);
            // Returning true ends here without onFailure; the default returns false.
            if (onServerError(code, message, e)) {
                return;
            }
        } else if (error instanceof PaymentException) {
            PaymentException e = (PaymentException) error;
            code = e.getErrorCode();
            message = context.getString(e.getErrorResId());
            info = new ErrorInfo(code, message, error);
        } else {
            // Anything else, including a null error, gets code 1 and the unknown message.
            code = 1;
            message = context.getString(R.string.norlatix_error_unknown);
            info = new ErrorInfo(code, message, error);
        }
        onFailure(code, message, error);
    }

    public ErrorInfo getInfo() {
        return info;
    }

    protected abstract void onFailure(int code, String message, Throwable error);

    protected boolean onServerError(int code, String message, ServerException exception) {
        return false;
    }
}
