package com.norlatix.common.error;

import com.norlatix.common.R;

/**
 * Base of the payment module's errors: a payment exception (com.norlatix.exception) that also
 * tells the code, type, module and message resource that the error screens and handlers show.
 */
public abstract class PaymentException extends com.norlatix.exception.PaymentException {

    public PaymentException() {
        super();
    }

    public PaymentException(String detailMessage) {
        super(detailMessage);
    }

    public PaymentException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PaymentException(Throwable throwable) {
        super(throwable);
    }

    /** Writes the error and its causes to the log. */
    public void log() {
        // Tagged with the full identifier; passing this throwable puts its stack and causes in the
        // log.
        android.util.Log.w("PaymentException", getFullIdentifier(), this);
    }

    @Override
    public String getTypeCode() {
        return "PE";
    }

    /** The app-level error code reported with the message. */
    public int getErrorCode() {
        // Subclasses override this. Handlers also report 1 for errors that aren't a
        // PaymentException.
        return 1;
    }

    /** How the error is shown: 2 for an error, other values as the caller defines. */
    public int getErrorType() {
        return 2;
    }

    public int getErrorResId() {
        return R.string.norlatix_error_unknown;
    }

    /**
     * Title and tip both default to the message resource, so overriding getErrorResId changes all
     * three.
     */
    public int getTitleId() {
        return getErrorResId();
    }

    public String getModule() {
        return "";
    }

    public int getLevel() {
        return 0;
    }

    public int getTipResId() {
        return getErrorResId();
    }

    /**
     * The type code unless a subclass overrides this.
     */
    public String getCode() {
        return getTypeCode();
    }
}
