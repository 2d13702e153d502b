/*
 * Turns an ErrorCodeException into a numeric category and a message, then passes them to the
 * ErrorManager. handle stores the exception, bundle and manager in fields, picks a handler by the
 * range the server code falls in, and clears the fields afterwards. reportError, which each
 * handler here reaches, reads those fields, so it works only during a handle call. Subclasses can
 * override the non-final handlers or interceptError to change the category or to consume an error
 * before dispatch.
 */
package com.norlatix.common.error;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.common.R;
import com.norlatix.sdk.common.data.CommonConstants;

public class PayErrorHandler implements ErrorManager.ExceptionHandler {
    private Context context;
    private Bundle bundle;
    private ErrorManager callback;
    /**
     * Set only while handle runs, so that reportError can reach the current exception, bundle and
     * manager.
     */
    private ErrorCodeException currentError;

    public PayErrorHandler(Context context) {
        this.context = context;
    }

    @Override
    public Class<? extends PaymentException> getExceptionClass() {
        return ErrorCodeException.class;
    }

    protected final boolean dispatchByRange(int errorCode, String errorMessage, Object rt) {
        return handleClientError(errorCode, errorMessage, rt);
    }

    protected boolean handleClientError(int errorCode, String errorMessage, Object rt) {
        // Client codes, and the nine-digit codes routed here through dispatchByRange, all report
        // category 6.
        return reportError(6, errorMessage);
    }

    protected boolean handleServerError(int errorCode, String errorMessage, Object rt) {
        // Only USER_INVALID_CALL_ERROR maps to category 8; every other server code, listed or not,
        // reports 2.
        if (errorCode == CommonConstants.Mgc.USER_INVALID_CALL_ERROR) {
            return reportError(8, errorMessage);
        } else if (errorCode == CommonConstants.Mgc.USER_ACCOUNT_FROZEN_ERROR) {
            return reportError(2, errorMessage);
        } else if (errorCode == CommonConstants.Mgc.USER_PAYPASS_FROZE_PAY_TODAY ||
                errorCode == CommonConstants.Mgc.USER_PAYPASS_FROZE_PAY_FOREVER) {
            return reportError(2, errorMessage);
        } else if (errorCode == CommonConstants.Mgc.USER_PROCESS_EXPIRED) {
            return reportError(2, errorMessage);
        }
        return reportError(2, errorMessage);
    }

    protected boolean handlePaymentError(int errorCode, String errorMessage, Object rt) {
        // Code 3000001 reports category 2, the same as the fallback below.
        if (errorCode == 3000001) {
            return reportError(2, errorMessage);
        }
        return reportError(2, errorMessage);
    }

    protected final boolean handleDefaultError(int errorCode, String errorMessage, Object rt) {
        return reportError(6, errorMessage);
    }

    @Override
    public final boolean handle(Throwable e, Bundle params, ErrorManager callback) {
        // e can not be instance of PaymentException except ErrorCodeException
        guard.base.Checks.checkArgument(e instanceof ErrorCodeException);
        ErrorCodeException exception = (ErrorCodeException)e;

        currentError = exception;
        bundle = params;
        this.callback = callback;

        int errorCode = exception.getServerCode();
        String errorMessage = exception.getServerDesc();
        errorMessage = TextUtils.isEmpty(errorMessage) ? context.getString(R.string.norlatix_error_server) : errorMessage;
        // The message carries the code as a prefix: code 2000123 with an empty description becomes
        // "2000123 : " followed by the norlatix_error_server string.
        errorMessage = errorCode + " : " + errorMessage;
        Object rt = exception.getResult();

        boolean handled;
        // Ranges are inclusive and checked in order; codes outside all six ranges, including 0 and
        // negatives, go to handleDefaultError.
        if (errorCode >= 1000000 && errorCode <= 1999999) {
            handled = handleClientError(errorCode, errorMessage, rt);
        } else if (errorCode >= 2000000 && errorCode <= 2999999) {
            handled = handleServerError(errorCode, errorMessage, rt);
        } else if (errorCode >= 3000000 && errorCode <= 3999999) {
            handled = handlePaymentError(errorCode, errorMessage, rt);
        } else if (errorCode >= 100000000 && errorCode <= 199999999) {
            // Nine-digit codes starting with 1 take the same path as seven-digit client codes,
            // including any override of handleClientError.
            handled = dispatchByRange(errorCode, errorMessage, rt);
        } else if (errorCode >= 200000000 && errorCode <= 299999999) {
            // Security codes reuse the server handler and account codes reuse the payment handler,
            // so overrides of those two also cover these ranges.
            handled = handleSecurityError(errorCode, errorMessage, rt);
        } else if (errorCode >= 300000000 && errorCode <= 399999999) {
            handled = handleAccountError(errorCode, errorMessage, rt);
        } else {
            handled = handleDefaultError(errorCode, errorMessage, rt);
        }
        // The fields are cleared before returning, so the next handle call starts from fresh
        // state.
        currentError = null;
        bundle = null;
        this.callback = null;
        return handled;
    }

    protected final boolean reportError(int errorCode, String errorMessage) {
        if (interceptError(errorCode, errorMessage, currentError)) {
            return true;
        }
        // The category and message are written into the caller's bundle, which then goes to
        // callback.dispatch with the exception and PaymentException.class.
        bundle.putInt("errcode", errorCode);
        bundle.putString("errDesc", errorMessage);
        return callback.dispatch(currentError, bundle, PaymentException.class);
    }

    /**
     * Hook for subclasses: returning true counts the error as handled and skips both the bundle
     * writes and the dispatch.
     */
    protected boolean interceptError(int errorCode, String errorMessage, ErrorCodeException exception) {
        return false;
    }

    protected final boolean handleAccountError(int errorCode, String errorMessage, Object rt) {
        return handlePaymentError(errorCode, errorMessage, rt);
    }

    protected final boolean handleSecurityError(int errorCode, String errorMessage, Object rt) {
        return handleServerError(errorCode, errorMessage, rt);
    }
}
