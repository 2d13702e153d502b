package com.syvonix.lib.applet.rest.model;

/**
 * The store server's answer: data on success (null when the cached applet is still current),
 * the applet's hashcode, and error/errcode on failure.
 */
public class ApiResponse<T> {

    /**
     * getResponseError fills these with Gson from a raw error body. There, data is not typed as T.
     */
    private T data;
    private String hashcode;
    private String error;
    private String errcode;

    public ApiResponse(T data, String hashcode, String error, String errcode) {
        this.data = data;
        this.hashcode = hashcode;
        this.error = error;
        this.errcode = errcode;
    }

    public T getData() {
        return data;
    }

    public String getHashcode() {
        return hashcode;
    }

    public String getError() {
        return error;
    }

    public String getErrcode() {
        return errcode;
    }
}
