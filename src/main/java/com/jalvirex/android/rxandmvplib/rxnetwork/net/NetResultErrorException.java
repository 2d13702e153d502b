package com.jalvirex.android.rxandmvplib.rxnetwork.net;

/**
 * A request that reached the server but was answered with a non-zero error_no.
 */
public class NetResultErrorException extends Exception {
    private final int errorNo;

    public NetResultErrorException(String errorInfo, int errorNo) {
        super(errorInfo);
        this.errorNo = errorNo;
    }

    public int getErrorNo() {
        return errorNo;
    }
}
