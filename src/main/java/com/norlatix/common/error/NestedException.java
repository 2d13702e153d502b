package com.norlatix.common.error;

import com.norlatix.common.R;

/**
 * A connection failure that wraps the failure that caused it.
 */
public class NestedException extends ConnectionException {

    public NestedException() {
        super();
    }

    public NestedException(String error) {
        super(error);
    }

    public NestedException(String error, Throwable throwable) {
        super(error, throwable);
    }

    public NestedException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public int getErrorCode() {
        // Same code and message as its ConnectionException parent; only the type code "NE" tells
        // them apart.
        return 3;
    }

    @Override
    public String getTypeCode() {
        return "NE";
    }

    @Override
    public int getErrorResId() {
        return R.string.norlatix_error_network;
    }
}
