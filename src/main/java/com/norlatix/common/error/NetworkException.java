package com.norlatix.common.error;

import com.norlatix.common.R;

/**
 * A network failure while talking to the server.
 */
public class NetworkException extends ConnectionException {

    public NetworkException() {
        super();
    }

    public NetworkException(String error) {
        super(error);
    }

    public NetworkException(String error, Throwable throwable) {
        super(error, throwable);
    }

    public NetworkException(Throwable throwable) {
        super(throwable);
    }

    public NetworkException(java.net.URL url, Throwable throwable) {
        // The URL text is the message and the failure is the cause; a null URL gives "null".
        super(String.valueOf(url), throwable);
    }

    public NetworkException(int errorCode, String errorDesc) {
        // Only the message carries the given code; getErrorCode still returns 3.
        super(errorCode + " : " + errorDesc);
    }

    @Override
    public int getErrorCode() {
        return 3;
    }

    @Override
    public String getTypeCode() {
        return "NT";
    }

    @Override
    public int getErrorResId() {
        return R.string.norlatix_error_network;
    }
}
