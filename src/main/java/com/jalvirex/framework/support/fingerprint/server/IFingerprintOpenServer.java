/*
 * Contract for opening fingerprint use with an optional event interceptor, closing it, and
 * checking whether it is open.
 */
package com.jalvirex.framework.support.fingerprint.server;

/**
 * 功能描述：本地指纹服务
 */
public interface IFingerprintOpenServer {
    void openFingerprint(FingerprintOpenResultListener listener);

    void openFingerprint(FingerprintOpenResultListener listener, IFingerEventIntercept intercept);

    void closeFingerprint();

    boolean isHasOpenFingerprint();

}
