/*
 * Fallback fingerprint manager that FingerprintManagerCreator returns when no version-specific
 * implementation loads or the loaded one reports no hardware. Every query answers with a negative
 * or empty value and every action does nothing, so registered callbacks are never invoked.
 */
package com.norlatix.fingerprint.sdk;

import com.norlatix.fingerprint.sdk.common.FPDataCallback;
import com.norlatix.fingerprint.sdk.common.FPIdentifyCallback;
import com.norlatix.fingerprint.sdk.common.IFingerprintManager;

class FingerprintManager implements IFingerprintManager {
    @Override
    public boolean isHardwareDetected() {
        return false;
    }

    @Override
    public boolean isFingerprintExist() {
        return false;
    }

    @Override
    public void startIdentify() {
    }

    @Override
    public void cancelIdentify() {
    }

    @Override
    public void registerDataCallback(FPDataCallback callback) {
    }

    @Override
    public void unregisterDataCallback() {
    }

    @Override
    public void registerIdentifyCallback(FPIdentifyCallback callback) {
    }

    @Override
    public void unregisterIdentifyCallback() {
    }

    @Override
    public void startBind(String placeHolder) {
    }

    @Override
    public void startRegister() {
    }

    @Override
    public void startSign(String userId, String plainText) {
    }

    @Override
    public String getFingerprintSet() {
        // Null, not an empty string, stands for the missing fingerprint set, so callers must check
        // for it.
        return null;
    }

    @Override
    public int removeAllKey() {
        // Zero keys are reported as removed, since this manager holds none.
        return 0;
    }

    @Override
    public void release() {
    }
}
