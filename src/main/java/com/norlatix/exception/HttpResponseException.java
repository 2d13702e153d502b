/*
 * Payment exception for an HTTP response, with type code SR.
 */
package com.norlatix.exception;

import java.net.URL;

/**
 * Http response error
 */
public class HttpResponseException extends PaymentException {
    private int responseCode;

    private URL url;

    /**
     * When built from a cause only, responseCode stays 0 and url stays null.
     */
    public HttpResponseException(Throwable throwable) {
        super(throwable);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public URL getUrl() {
        return url;
    }

    public HttpResponseException(int responseCode, URL url) {
        // The message is the code as text, so a response code of 404 gives the message "404".
        super(Integer.toString(responseCode));
        this.responseCode = responseCode;
        this.url = url;
    }

    @Override
    public String getTypeCode() {
        return "SR";
    }
}
