package com.norlatix.common.error;

import com.norlatix.common.R;

/**
 * Any other throwable, wrapped as a payment error.
 */
public class WrappedException extends PaymentException {

    public WrappedException() {
        super();
    }

    public WrappedException(String error) {
        super(error);
    }

    public WrappedException(String error, Throwable throwable) {
        super(error, throwable);
    }

    public WrappedException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public int getErrorCode() {
        // Code 1 and the unknown message, the same as the base class defaults; only the type code
        // "WE" differs.
        return 1;
    }

    @Override
    public String getTypeCode() {
        return "WE";
    }

    @Override
    public int getErrorResId() {
        return R.string.norlatix_error_unknown;
    }
}
