/*
 * Contract shared by the no-op and version-specific fingerprint managers. It covers hardware and
 * enrollment queries, starting and cancelling identification with data and identify callbacks,
 * bind, register and sign actions, and key removal and release.
 */
package com.norlatix.fingerprint.sdk.common;

public interface IFingerprintManager {
    public boolean isHardwareDetected();
    public boolean isFingerprintExist();

    public void startIdentify();
    public void cancelIdentify();
    public void registerDataCallback(FPDataCallback callback);
    public void unregisterDataCallback();
    public void registerIdentifyCallback(FPIdentifyCallback callback);
    public void unregisterIdentifyCallback();

    public void startBind(String placeHolder);
    public void startRegister();
    public void startSign(String userId, String plainText);
    public String getFingerprintSet();

    public int removeAllKey();
    public void release();
}
