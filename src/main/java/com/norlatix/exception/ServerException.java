/*
 * Payment exception with type code ST and only the implicit no-argument constructor.
 */
package com.norlatix.exception;

/**
 * Server Exception
 */
public class ServerException extends PaymentException {
    @Override
    public String getTypeCode() {
        return "ST";
    }
}
