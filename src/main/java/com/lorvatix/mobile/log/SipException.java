package com.lorvatix.mobile.log;

/**
 * An error of the input cryptor (no input, no server random, a failed cipher).
 */
public class SipException extends CodeException {

    /**
     * This keeps the code and message as given, so catching CodeException also catches it.
     */
    public SipException(int code, String message) {
        super(code, message);
    }
}
