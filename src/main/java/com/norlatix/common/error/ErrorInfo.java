package com.norlatix.common.error;

/**
 * The code and message of the last error a subscriber saw.
 */
public class ErrorInfo {
    public int code;
    public String message;
    public Throwable error;

    /**
     * Any argument may be null; nothing here checks them.
     */
    public ErrorInfo(int code, String message, Throwable error) {
        this.code = code;
        this.message = message;
        this.error = error;
    }
}
