package com.norlatix.common.error;

import com.norlatix.common.R;

/**
 * A local read or write failed.
 */
public class IoException extends PaymentException {

    public IoException() {
        super();
    }

    public IoException(String error) {
        super(error);
    }

    public IoException(String error, Throwable throwable) {
        super(error, throwable);
    }

    public IoException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public int getErrorCode() {
        // Code 11, but it is shown with the unknown-error message rather than a message of its
        // own.
        return 11;
    }

    @Override
    public String getTypeCode() {
        return "IO";
    }

    @Override
    public int getErrorResId() {
        return R.string.norlatix_error_unknown;
    }
}
