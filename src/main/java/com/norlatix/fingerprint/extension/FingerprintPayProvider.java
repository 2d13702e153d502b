/*
 * Runs a fingerprint payment: it identifies the finger through a device-specific
 * IFingerprintManager, then asks the same manager to sign the payment data and passes the
 * signature to the caller's callback. startVerify stores the token, sign data and callback and
 * starts identification. identifyCallback and dataCallback react to manager events, and
 * cancelVerify unregisters, releases the manager and clears the stored state. Both callbacks share
 * the cancelled flag, so events that arrive after cancellation are dropped. Mismatches are
 * counted, and the third in a row ends identification as a failure.
 */
package com.norlatix.fingerprint.extension;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.norlatix.core.runtime.BundleActivator;
import com.norlatix.fingerprint.common.FingerprintState;
import com.norlatix.fingerprint.common.FingerprintUtils;
import com.norlatix.fingerprint.sdk.FingerprintManagerCreator;
import com.norlatix.fingerprint.sdk.common.FPDataCallback;
import com.norlatix.fingerprint.sdk.common.FPIdentifyCallback;
import com.norlatix.fingerprint.sdk.common.IFingerprintManager;
import com.norlatix.wallet.extension.fingerprint.IFingerprintPayProvider;

import plugin.extension.annotation.Extension;

@Extension(extensionPoint = "com.norlatix.wallet.platform.fingerprint_provider",
        id = "entry.fingerprintPay")
public class FingerprintPayProvider implements IFingerprintPayProvider {

    private static final String TAG = "Norlatix_Fingerprint";
    /**
     * Created lazily per product by getFingerprintManager and set back to null by releaseManager,
     * so each startVerify after a cancel builds a new one.
     */
    private IFingerprintManager fingerprintManager;
    private FingerprintVerifyCallback verifyCallback;
    private String payToken;
    private String signData;
    private Context context;
    // 停止监听后为 true，之后的回调都被忽略
    private boolean cancelled;
    /**
     * Consecutive no-match count, reset on successful identification and after it reaches three.
     */
    private int failCount;

    private void notifyVerifyFailed(String msg) {
        if (verifyCallback != null) {
            verifyCallback.onVerifyFailed(msg);
        }
    }

    private void notifyVerifyNoMatch(String msg) {
        if (verifyCallback != null) {
            verifyCallback.onVerifyNoMatch(msg);
        }
    }

    /**
     * Returns true only on API 23 and above when passwordless payment is not active for payToken,
     * after STATE_FINGERPRINT_INVALID has already been reported. On older releases it always
     * returns false.
     */
    private boolean checkUnavailable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean available = FingerprintUtils.isPasswordlessPaymentActive(context, payToken);
            Log.d(TAG, "isFingerPayUnAvailable available is " + available);
            if (!available) {
                handleIdentifyError(FingerprintState.STATE_FINGERPRINT_INVALID);
                return true;
            }
        }
        return false;
    }

    private IFingerprintManager getFingerprintManager(Context context) {
        if (fingerprintManager == null) {
            fingerprintManager = FingerprintManagerCreator.create(context, Build.PRODUCT);
        }
        return fingerprintManager;
    }


    @Override
    public void startVerify(Context context, String payToken, String signData,
                            FingerprintVerifyCallback callback) {
        Log.d(TAG, "startListening");
        // Stored as the application context so that holding it across callbacks does not keep the
        // caller's activity alive.
        this.context = context.getApplicationContext();
        this.payToken = payToken;
        this.signData = signData;
        this.verifyCallback = callback;
        getFingerprintManager(context);
        // Cleared before registering, so a flag left over from an earlier cancel does not drop
        // events from this new session.
        cancelled = false;

        fingerprintManager.registerIdentifyCallback(identifyCallback);
        fingerprintManager.startIdentify();
    }

    @Override
    public void cancelVerify() {
        Log.d(TAG, "stopListening");
        // Repeated cancels, or a cancel before any start, do nothing.
        if (cancelled || fingerprintManager == null) {
            return;
        }

        cancelled = true;
        fingerprintManager.unregisterIdentifyCallback();
        fingerprintManager.cancelIdentify();

        releaseManager();

        verifyCallback = null;
        context = null;
        payToken = null;
        signData = null;
    }

    private void releaseManager() {
        if (fingerprintManager != null) {
            fingerprintManager.release();
            fingerprintManager = null;
        }
    }

    private FPIdentifyCallback identifyCallback = new FPIdentifyCallback() {
        @Override
        public void onIdentified() {
            Log.d(TAG, "onIdentified");
            if (cancelled) {
                Log.d(TAG, "Cancelled");
                return;
            }

            failCount = 0; // reset count
            // Identification is stopped and the data callback registered before startSign, so the
            // signature is delivered to dataCallback.
            fingerprintManager.cancelIdentify();
            fingerprintManager.registerDataCallback(dataCallback);
            verifyCallback.onVerifyStarted();
            Log.d(TAG, "startSign");
            fingerprintManager.startSign(payToken, signData);
        }

        @Override
        public void onError(int errorCode) {
            Log.d(TAG, "onError errorCode:" + errorCode);
            if (cancelled) {
                Log.d(TAG, "Cancelled");
                return;
            }
            // When checkUnavailable returns true it has already reported INVALID; otherwise the
            // error is reported as INVALID here, so either way one INVALID notice goes out.
            if (checkUnavailable()) {
                return;
            }
            handleIdentifyError(FingerprintState.STATE_FINGERPRINT_INVALID);
        }

        @Override
        public void onNoMatch() {
            Log.d(TAG, "onNoMatch");
            if (cancelled) {
                Log.d(TAG, "Cancelled");
                return;
            }
            verifyCallback.onVerifyStarted();

            if (checkUnavailable()) {
                return;
            }

            // For example, the first and second mismatches report NOMATCH, and the third cancels
            // identification, reports FAILED and sets the count back to 0.
            failCount++;
            if (failCount >= 3) {
                Log.d(TAG, "onNoMatch count above");
                fingerprintManager.cancelIdentify();
                handleIdentifyError(FingerprintState.STATE_IDENTIFY_FAILED);
                failCount = 0;
            } else {
                Log.d(TAG, "onNoMatch below");
                handleIdentifyError(FingerprintState.STATE_IDENTIFY_NOMATCH);
            }
        }
    };

    private void handleIdentifyError(FingerprintState state) {
        Log.d(TAG, "onError happen: " + state.toString());
        // Resources come from the app context rather than the stored context, which cancelVerify
        // sets to null.
        Resources resources = BundleActivator.getAppContext().getResources();
        String content = resources.getString(state.getDescriptionResId());
        // Only these three states produce a notification; any other state is logged and dropped.
        if (state == FingerprintState.STATE_IDENTIFY_NOMATCH) {
            notifyVerifyNoMatch(content);
        } else if (state == FingerprintState.STATE_IDENTIFY_FAILED) {
            notifyVerifyFailed(content);
        } else if (state == FingerprintState.STATE_FINGERPRINT_INVALID) {
            notifyError(content);
        }
    }

    private void notifyVerifySuccess(String sign, String timeStamp) {
        if (verifyCallback != null) {
            verifyCallback.onVerifySuccess(sign, timeStamp);
        }
    }

    private void notifyError(String msg) {
        if (verifyCallback != null) {
            verifyCallback.onError(msg);
        }
    }

    private FPDataCallback dataCallback = new FPDataCallback() {
        @Override
        public void onSignAcquired(String sign, String timeStamp) {
            Log.d(TAG, "onSignAcquired");

            if (cancelled) {
                Log.d(TAG, "Cancelled");
                return;
            }

            // A null or empty signature is reported as a failure rather than a success.
            if (TextUtils.isEmpty(sign)) {
                Log.d(TAG, "onSignAcquired empty");
                notifyVerifyFailed("cipher is empty");
            } else {
                Log.d(TAG, "onSignAcquired");
                notifyVerifySuccess(sign, timeStamp);
            }
        }

        @Override
        public void onDataAcquired(String data) {
        }
    };
}
