/*
 * Base for connection failures, with type code NT. NoConnectionException and
 * SslConnectionException extend it and override the code, so each subclass reports its own code
 * rather than NT.
 */
package com.norlatix.exception;

/**
 * Http connection network connectivity errors
 */
public class NetworkException extends PaymentException {
    public NetworkException() {
        super();
    }

    public NetworkException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NetworkException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getTypeCode() {
        return "NT";
    }
}
