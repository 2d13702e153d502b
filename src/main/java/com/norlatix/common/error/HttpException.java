package com.norlatix.common.error;

import com.norlatix.common.R;

/**
 * The server answered with an HTTP error status.
 */
public class HttpException extends PaymentException {

    public HttpException() {
        super();
    }

    public HttpException(String error) {
        super(error);
    }

    public HttpException(String error, Throwable throwable) {
        super(error, throwable);
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Stays 0 when a constructor without a status is used.
     */
    private int statusCode;

    public HttpException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public HttpException(int statusCode, java.net.URL url) {
        // The URL text becomes the message; a null URL gives "null".
        this(statusCode, String.valueOf(url));
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public int getErrorCode() {
        // Code 7 for every status; the status itself is available only from getStatusCode.
        return 7;
    }

    @Override
    public String getTypeCode() {
        return "HT";
    }

    @Override
    public int getErrorResId() {
        return R.string.norlatix_error_server;
    }
}
