package com.norlatix.common.error;

import com.norlatix.common.R;

/**
 * The first cause of a nested connection failure.
 */
public class RootCauseException extends PaymentException {

    public RootCauseException() {
        super();
    }

    public RootCauseException(String error) {
        super(error);
    }

    public RootCauseException(String error, Throwable throwable) {
        super(error, throwable);
    }

    public RootCauseException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public int getErrorCode() {
        // Same code and network message as the connection errors. Because this class extends
        // PaymentException directly, ConnectionException handlers never get it.
        return 3;
    }

    @Override
    public String getTypeCode() {
        return "RC";
    }

    @Override
    public int getErrorResId() {
        return R.string.norlatix_error_network;
    }
}
