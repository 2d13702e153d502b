/*
 * Exception carrying an integer error code and a Bundle of result data; each constructor leaves
 * the bundle non-null, using an empty one when none is given.
 */
package com.norlatix.sdk.exception;

import android.os.Bundle;

/**
 * Description 带错误码和错误结果的异常
 */
public class NorlatixException extends Exception {
    private static final long serialVersionUID = 1L;

    private int mErrorCode;
    private Bundle mErrorResult;

    public NorlatixException(int error, String detailMessage) {
        this(error, detailMessage, null);
    }

    public int getError() {
        return mErrorCode;
    }

    public Bundle getErrorResult() {
        return mErrorResult;
    }

    /**
     * A null errorResult is replaced by an empty Bundle, so getErrorResult callers need no null
     * check.
     */
    public NorlatixException(int error, String detailMessage, Bundle errorResult) {
        super(detailMessage);

        mErrorCode = error;
        if (errorResult == null) {
            mErrorResult = new Bundle();
        } else {
            mErrorResult = errorResult;
        }
    }

    /**
     * Exception(Throwable) takes its message from the cause's toString when the cause is non-null.
     */
    public NorlatixException(int error, Throwable throwable) {
        super(throwable);

        mErrorCode = error;
        mErrorResult = new Bundle();
    }
}
