/*
 * Static helpers around the platform FingerprintManager for checking availability, opening
 * enrollment in system Settings and running an authentication. The state is shared statically:
 * isFingerprintAvailable stores the manager that authenticate later uses, so it must run first.
 * The single listener forwards results to the callback most recently supplied. A success cancels
 * and clears the CancellationSignal, so the next authenticate creates a new one.
 */
package com.norlatix.fingerprint.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.norlatix.common.util.WalletLogger;
import com.norlatix.fingerprint.callback.FingerprintAuthCallback;

/**
 * 指纹模块工具类
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintUtils {
    private static final String TAG = "FingerUtils";
    private static FingerprintManager fingerprintManager;
    private static CancellationSignal cancellationSignal;
    private static FingerprintAuthCallback authCallback;
    private static AuthenticationListener authListener = new AuthenticationListener();

    private static final String SETTINGS_PACKAGE = "com.android.settings";
    private static final String FINGERPRINT_ACTIVITY = SETTINGS_PACKAGE + ".NewFingerprintActivity";

    private FingerprintUtils() {
    }

    /**
     * 取消指纹校验
     */
    public static void cancelAuthentication() {
        // The null check makes repeated calls harmless, and clearing the field makes the next
        // authenticate create a fresh signal.
        if (null != cancellationSignal) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * 检测指纹是否可用
     */
    public static boolean isFingerprintAvailable(Context context) {
        // Overwrites the shared manager on each call; a null manager, missing hardware or no
        // enrolled fingerprint each give false.
        fingerprintManager = (FingerprintManager) context.getSystemService(Activity.FINGERPRINT_SERVICE);
        // 硬件监测到有指纹并且系统有可用的指纹
        return null != fingerprintManager && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * 启动指纹录入
     */
    public static void startEnrollment(Context context, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(SETTINGS_PACKAGE, FINGERPRINT_ACTIVITY);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 校验指纹
     *
     * @param authCallback 验证结果回调
     * @param flags        校验标志
     */
    public static void authenticate(FingerprintAuthCallback authCallback, int flags) {
        // A null callback returns early and leaves any earlier callback and signal in place.
        if (null == authCallback) {
            return;
        }
        FingerprintUtils.authCallback = authCallback;
        // An existing signal is reused, so a second call before cancellation shares the first
        // call's signal.
        if (null == cancellationSignal) {
            cancellationSignal = new CancellationSignal();
        }
        fingerprintManager.authenticate(null, cancellationSignal, flags, authListener, null);
    }

    private static class AuthenticationListener extends FingerprintManager.AuthenticationCallback {

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // Errors and failed attempts leave the signal in place; only a success clears it.
            WalletLogger.error(TAG, "onAuthenticationError--errorCode=" + errorCode);
            authCallback.onAuthError();
        }


        @Override
        public void onAuthenticationFailed() {
            WalletLogger.error(TAG, "onAuthenticationFailed");
            authCallback.onAuthFail();
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            WalletLogger.debug(TAG, "onAuthenticationSucceeded");
            cancelAuthentication();
            authCallback.onAuthSuccess();
        }
    }
}
