package com.lorvatix.mobile.log;

/**
 * An error of the secure input with its numeric code (see EditUtils.getErrorMessage).
 */
public class CodeException extends Exception {

    /**
     * The code picks the text in EditUtils.getErrorMessage.
     */
    private final int code;

    public CodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
