/*
 * Holds the payment parameters for one verification method, which the chosen constructor fixes.
 * The fingerprint constructor sets the bind id, fingerprint set and token and leaves payPass null.
 * The password constructor sets only payPass. Callers should check isFingerprintType or
 * isPayPassType before reading the getters.
 */
package com.norlatix.fingerprint.common;

import com.norlatix.counter.verify.VerifyType;

/**
 * 拼装好的用于传递进行支付的参数
 */
public class FingerprintPayParams {
    private VerifyType payType;
    private String bindId;
    private String fingerSet;
    private String token;
    private String payPass;

    public FingerprintPayParams(String bindId, String fingerSet, String token) {
        payType = VerifyType.TYPE_FINGERPRINT;
        this.bindId = bindId;
        this.fingerSet = fingerSet;
        this.token = token;
    }

    public FingerprintPayParams(String payPass) {
        payType = VerifyType.TYPE_PAY_PASS;
        this.payPass = payPass;
    }

    public String getToken() {
        return token;
    }

    public String getFingerSet() {
        return fingerSet;
    }

    public String getBindId() {
        return bindId;
    }

    public String getPayPass() {
        return payPass;
    }

    public boolean isFingerprintType() {
        return payType == VerifyType.TYPE_FINGERPRINT;
    }

    public boolean isPayPassType() {
        return payType == VerifyType.TYPE_PAY_PASS;
    }

}
