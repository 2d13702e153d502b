/*
 * Hooks for falling back to password verification, reporting an invalid fingerprint, or closing
 * the prompt.
 */
package com.norlatix.fingerprint.callback;

import com.norlatix.counter.verify.ValidateReason;

// 指纹校验使用密码等回调
public interface FingerprintVerifyCallback {
    void onVerifyRequested(ValidateReason type);
    void onFingerprintInvalid();
    void onClose();
}
