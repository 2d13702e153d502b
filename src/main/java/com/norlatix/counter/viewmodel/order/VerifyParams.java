/*
 * Holds the outcome of one user verification. The fingerprint constructor sets the fingerprint
 * state and TYPE_FINGERPRINT, the string constructor sets the pay password token and
 * TYPE_PAY_PASS, and the field of the other kind stays null.
 */
package com.norlatix.counter.viewmodel.order;

import com.norlatix.counter.verify.VerifyType;
import com.norlatix.fingerprint.common.FingerprintState;

public class VerifyParams {

    private String payPassToken;
    private FingerprintState fingerprintAuth;
    private VerifyType verifyType;

    public VerifyParams(FingerprintState fingerprintAuth) {
        this.fingerprintAuth = fingerprintAuth;
        this.verifyType = VerifyType.TYPE_FINGERPRINT;
    }

    public String getPayPassToken() {
        return payPassToken;
    }

    public FingerprintState getFingerprintAuth() {
        return fingerprintAuth;
    }

    public boolean isFingerprintVerify() {
        return verifyType == VerifyType.TYPE_FINGERPRINT;
    }

    public boolean isPayPassVerify() {
        return verifyType == VerifyType.TYPE_PAY_PASS;
    }

    public VerifyParams(String payPassToken) {
        this.payPassToken = payPassToken;
        this.verifyType = VerifyType.TYPE_PAY_PASS;
    }
}
