package com.norlatix.common.error;

/**
 * An error that the server answered: its error code, its description and the data that came with
 * it.
 */
public class ErrorCodeException extends PaymentException {
    /**
     * Stays 0, with a null description and null data, when one of the plain constructors is used.
     */
    private int errorCode;
    private String errorDesc;
    private Object errorData;

    public ErrorCodeException() {
        super();
    }

    public ErrorCodeException(String error) {
        super(error);
    }

    public ErrorCodeException(String error, Throwable throwable) {
        super(error, throwable);
    }

    public ErrorCodeException(Throwable throwable) {
        super(throwable);
    }

    public ErrorCodeException(int errorCode, String errorDesc, Object errorData) {
        // The message joins code and description, e.g. 12 and "Bad amount" give "12 : Bad amount".
        super(errorCode + " : " + errorDesc);
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
        this.errorData = errorData;
    }

    @Override
    public int getErrorCode() {
        // Returns the server's code as is, the same value getServerCode gives.
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public Object getErrorData() {
        return errorData;
    }

    /** The server's own code, which getErrorCode may replace with an app-level one. */
    public int getServerCode() {
        return errorCode;
    }

    public String getServerDesc() {
        return errorDesc;
    }

    /**
     * The same object that getErrorData returns.
     */
    public Object getResult() {
        return errorData;
    }
}
