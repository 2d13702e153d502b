/*
 * Payment exception whose type code is AT, which it adds to getFullIdentifier chains; the
 * constructors only forward to the superclass.
 */
package com.norlatix.exception;

public class AtPaymentException extends PaymentException {
    @Override
    public String getTypeCode() {
        return "AT";
    }

    public AtPaymentException() {
        super();
    }

    public AtPaymentException(String detailMessage) {
        super(detailMessage);
    }

    public AtPaymentException(Throwable throwable) {
        super(throwable);
    }

}
