/*
 * Contract for fingerprint authentication: querying device support, enrolment and the system
 * fingerprint IDs, detecting changes against a saved copy, starting or cancelling authentication,
 * and clearing the saved IDs.
 */
package com.jalvirex.framework.support.fingerprint.server;

/**
 * 功能描述：指纹服务
 */
public interface IFingerprintServer {
    String getSysFingerprintIds();

    boolean isFingerprintChanged();

    boolean isOpenFingerprintAuth();

    boolean isHardwareSupported();

    boolean isHasEnrolledFingerprints();

    boolean isHasEnrolledFingerprintsWithTip();

    void authFingerprint(FingerprintResultListener listener);

    void authFingerprint(FingerprintResultListener listener, IFingerEventIntercept intercept);

    void cancelAuthFingerprint();

    void clearLocalAuthFingerprintIds();

}
