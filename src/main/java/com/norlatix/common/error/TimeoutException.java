package com.norlatix.common.error;

import com.norlatix.common.R;

/**
 * A request to the server timed out.
 */
public class TimeoutException extends ConnectionException {

    public TimeoutException() {
        super();
    }

    public TimeoutException(String error) {
        super(error);
    }

    public TimeoutException(String error, Throwable throwable) {
        super(error, throwable);
    }

    public TimeoutException(Throwable throwable) {
        super(throwable);
    }

    public TimeoutException(java.net.URL url, Throwable throwable) {
        super(String.valueOf(url), throwable);
    }

    @Override
    public int getErrorCode() {
        return 5;
    }

    @Override
    public String getTypeCode() {
        return "TO";
    }

    @Override
    public int getErrorResId() {
        return R.string.norlatix_error_network;
    }
}
