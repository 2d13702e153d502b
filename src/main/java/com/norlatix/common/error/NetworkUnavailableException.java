package com.norlatix.common.error;

import com.norlatix.common.R;

/**
 * No network is connected.
 */
public class NetworkUnavailableException extends ConnectionException {

    public NetworkUnavailableException() {
        super();
    }

    public NetworkUnavailableException(String error) {
        super(error);
    }

    public NetworkUnavailableException(String error, Throwable throwable) {
        super(error, throwable);
    }

    public NetworkUnavailableException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public int getErrorCode() {
        // Code 4 is shared with NoNetworkException, which extends this class. The message is the
        // network-unavailable one, not the general network one.
        return 4;
    }

    @Override
    public String getTypeCode() {
        return "NU";
    }

    @Override
    public int getErrorResId() {
        return R.string.norlatix_error_network_unavailable;
    }
}
