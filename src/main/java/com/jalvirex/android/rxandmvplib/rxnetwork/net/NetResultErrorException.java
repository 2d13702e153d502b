package com.jalvirex.android.rxandmvplib.rxnetwork.net;

/**
 * A request answered with a non-zero error_no: the message is the answer's error_info.
 */
public class NetResultErrorException extends Exception {

    private final int errorNo;

    public NetResultErrorException(String errorInfo, int errorNo) {
        // The message comes first, then the code; getMessage() returns the answer's error_info.
        super(errorInfo);
        this.errorNo = errorNo;
    }

    public int getErrorNo() {
        return errorNo;
    }
}
