package com.syvonix.lib.applet.rest.model;

import android.content.Context;

import com.syvonix.lib.applet.R;

/**
 * A failed store request: the server's error code and message (or a local one), with the HTTP
 * status it came with.
 */
public class ApiError {

    public static final Companion Companion = new Companion();

    private final String error;
    private final String errorMsg;
    /**
     * 0 until setHttpStatusCode is called.
     */
    private int httpStatusCode;

    public ApiError(String error, String errorMsg) {
        this.error = error;
        this.errorMsg = errorMsg;
    }

    public String getError() {
        return error;
    }

    /** The message to show: the server's message, else its error code. */
    public String getErrorMsg() {
        // A null or blank message falls back to the code. If both are null, the result is "".
        return errorMsg != null && !errorMsg.trim().isEmpty() ? errorMsg : (error == null ? "" : error);
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    /** The class of the HTTP status: 4 for a refused request, 5 for a server failure, 0 for none. */
    public int getErrorCode() {
        // Integer division: 404 gives 4 and 503 gives 5. An unset status of 0 gives 0.
        return httpStatusCode / 100;
    }

    /** The failure dialog's title: a server error (4xx/5xx) or a start failure. */
    public String getErrorTitle(Context context) {
        // Any status below 400, including an unset 0, gets the net-exception title.
        return context.getString(httpStatusCode >= 400 ? R.string.fin_applet_launch_title_server_error
                : R.string.fin_applet_launch_title_net_exception);
    }

    @Override
    public String toString() {
        return "ApiError(error=" + error + ", errorMsg=" + errorMsg + ", httpStatusCode=" + httpStatusCode + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public ApiError withError(String error) {
            // The one text serves as both code and message.
            return new ApiError(error, error);
        }
    }
}
