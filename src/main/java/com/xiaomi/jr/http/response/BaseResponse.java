package com.xiaomi.jr.http.response;

/**
 * Subclasses inherit message, which is kept apart from the error field of ApiResponse.
 */
public class BaseResponse {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
