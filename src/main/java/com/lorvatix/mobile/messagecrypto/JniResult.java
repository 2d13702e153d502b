/*
 * Pairs an integer status from a crypto call with its result value. Zero means success, and
 * callers in MessageCrypto read the result only after success() returns true.
 */
package com.lorvatix.mobile.messagecrypto;

public class JniResult<T> {
    private final int errorCode;
    private final T result;

    public JniResult(int errorCode, T result) {
        this.errorCode = errorCode;
        this.result = result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public T getResult() {
        return result;
    }

    public boolean success() {
        return errorCode == 0;
    }
}
