/*
 * Checked exception that carries a numeric error code alongside the usual message and cause. In
 * MessageCrypto the code is either the engine's non-zero status or PARAMETER_ERROR_CODE.
 */
package com.lorvatix.mobile.messagecrypto;

/**
 * Sdk异常处理类
 */
public class MessageCryptoException extends Exception {
    /**
     * Raised when an argument is null or empty, before any engine call is made.
     */
    public static final int PARAMETER_ERROR_CODE = -1342111743;

    /**
     * Stored as a long, so the int status codes from JniResult fit without loss.
     */
    private final long errorCode;

    public MessageCryptoException(long errorCode) {
        this.errorCode = errorCode;
    }

    public MessageCryptoException(long errorCode, String message) {
        super(message);

        this.errorCode = errorCode;
    }

    public MessageCryptoException(long errorCode, String message, Throwable cause) {
        super(message, cause);

        this.errorCode = errorCode;
    }

    public MessageCryptoException(long errorCode, Throwable cause) {
        super(cause);

        this.errorCode = errorCode;
    }

    public long getErrorCode() {
        return errorCode;
    }
}
