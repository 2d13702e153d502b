/*
 * Read-only outcome of a fingerprint pass check (success flag, error code and description), posted
 * by FpApiVerifyViewModel and read by VerifyFpFragment.
 */
package com.norlatix.authority.data;

public class VerifyResult {
    private boolean success;
    private int errorCode;
    private String errorDesc;

    public VerifyResult(boolean success, int errorCode, String errorDesc) {
        this.success = success;
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public boolean isSuccess() {
        return success;
    }
}
