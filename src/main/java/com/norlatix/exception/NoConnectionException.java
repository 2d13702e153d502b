/*
 * Network exception with type code NC in place of NetworkException's NT. Its four constructors
 * mirror the parent's and forward unchanged, so a message or cause is kept as given.
 */
package com.norlatix.exception;

/**
 * No Connection Exception
 */
public class NoConnectionException extends NetworkException {
    @Override
    public String getTypeCode() {
        return "NC";
    }

    public NoConnectionException() {
        super();
    }

    public NoConnectionException(String detailMessage) {
        super(detailMessage);
    }

    public NoConnectionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NoConnectionException(Throwable throwable) {
        super(throwable);
    }
}
