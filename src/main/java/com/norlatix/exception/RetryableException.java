/*
 * Payment exception with type code RT. It extends PaymentException directly rather than
 * NetworkException, so its full identifier starts with RT, followed by the identifier of any
 * PaymentException cause.
 */
package com.norlatix.exception;

/**
 * Http connection retryable errors
 */
public class RetryableException extends PaymentException {
    public RetryableException() {
        super();
    }

    public RetryableException(String detailMessage) {
        super(detailMessage);
    }

    public RetryableException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public RetryableException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getTypeCode() {
        return "RT";
    }
}
