/*
 * Holds the two '&'-separated parts that FPDataWrapper.getSignInfo extracts from a signature.
 */
package com.norlatix.fingerprint.sdk.common;

public class FPSignRspInfo {
    public String mFpId;
    public String mCipher;
    
    public FPSignRspInfo(String fpId, String cipher) {
        mFpId = fpId;
        mCipher = cipher;
    }
}
