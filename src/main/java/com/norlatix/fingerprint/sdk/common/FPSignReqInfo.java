/*
 * Plain holder that pairs a user id with the text to sign, the two inputs of startSign.
 */
package com.norlatix.fingerprint.sdk.common;

public class FPSignReqInfo {
    public String mUserId;
    public String mPlainText;

    public FPSignReqInfo(String userId, String plainText) {
        mUserId = userId;
        mPlainText = plainText;
    }
}
