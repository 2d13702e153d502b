/*
 * Unchecked wrapper that lets a checked failure, such as a PaymentException raised during parsing,
 * escape methods that declare none.
 */
package com.norlatix.common.http;

public class NorlatixException extends RuntimeException {

    public NorlatixException() {
    }

    public NorlatixException(String message) {
        super(message);
    }

    public NorlatixException(Throwable cause) {
        super(cause);
    }

    public NorlatixException(String message, Throwable cause) {
        super(message, cause);
    }
}
