package com.norlatix.common.error;

import com.norlatix.common.R;

/**
 * No network is connected when a task needs one.
 */
public class NoNetworkException extends NetworkUnavailableException {

    public NoNetworkException() {
        super();
    }

    public NoNetworkException(String error) {
        super(error);
    }

    public NoNetworkException(String error, Throwable throwable) {
        super(error, throwable);
    }

    public NoNetworkException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public int getErrorCode() {
        // Repeats the parent's code and message; only the type code "NN" differs. ErrorManager
        // handlers can match either class.
        return 4;
    }

    @Override
    public String getTypeCode() {
        return "NN";
    }

    @Override
    public int getErrorResId() {
        return R.string.norlatix_error_network_unavailable;
    }
}
