package com.norlatix.common.error;

import com.norlatix.common.R;

/**
 * A failure to reach the server.
 */
public class ConnectionException extends PaymentException {

    public ConnectionException() {
        super();
    }

    public ConnectionException(String error) {
        super(error);
    }

    public ConnectionException(String error, Throwable throwable) {
        super(error, throwable);
    }

    public ConnectionException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public int getErrorCode() {
        // Code 3 is shared with NestedException, NetworkException and RootCauseException;
        // NetworkUnavailableException reports 4 and TimeoutException2 reports 5.
        return 3;
    }

    @Override
    public String getTypeCode() {
        return "CT";
    }

    @Override
    public int getErrorResId() {
        return R.string.norlatix_error_network;
    }
}
