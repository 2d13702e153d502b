/*
 * Three outcome hooks for one fingerprint authentication attempt.
 */
package com.norlatix.fingerprint.callback;

/**
 * 指纹校验回调
 */
public interface FingerprintAuthCallback {
    void onAuthSuccess();

    void onAuthFail();

    void onAuthError();
}
