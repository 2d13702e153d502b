// Stand-in for the transit-card reader library's "card can't be handled" error. Not the vendor's code.
package com.dalmedor.smartcard.exception;

public class UnProcessableCardException extends Exception {
    public UnProcessableCardException(String message) {
        super(message);
    }
}
