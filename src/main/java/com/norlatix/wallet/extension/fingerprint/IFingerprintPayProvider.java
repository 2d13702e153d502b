/*
 * Declares fingerprint verification for a payment: startVerify begins a check for a process and
 * pay type and reports through FingerprintVerifyCallback, and cancelVerify stops it. Success
 * delivers a token and bind id, while the other outcomes carry the process id.
 */
package com.norlatix.wallet.extension.fingerprint;

import android.content.Context;

import com.norlatix.core.runtime.XmlNode;

/**
 * 提供指纹支付能力
 */
public interface IFingerprintPayProvider extends XmlNode {

    interface FingerprintVerifyCallback extends XmlNode {
        void onVerifyStarted();
        void onVerifySuccess(String fingerprintToken, String bindId);
        void onVerifyNoMatch(String processId);
        void onVerifyFailed(String processId);
        void onError(String processId);
    }

    /**
     * @param context 不要在此方法中使用 context 执行耗时操作
     */
    void startVerify(Context context, String processId, String payType, FingerprintVerifyCallback callback);
    void cancelVerify();
}
