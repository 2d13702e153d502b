/*
 * ViewModel for fingerprint payment built on an IFingerprintPayProvider taken from
 * FingerprintProviders. It reads the user's fingerprint token (the bind id) and starts provider
 * verification with a payload prefixed by that token. Provider callbacks become FingerprintState
 * values on a LiveData, and a success publishes FingerprintPayParams that pair the bind id with
 * the returned values. mIsFingerListening blocks a second start and limits cancelVerify to an
 * active listen. release() stops listening and drops the provider, after which startListen does
 * nothing.
 */
package com.norlatix.fingerprint.viewmodle;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.norlatix.fingerprint.common.FingerprintPayParams;
import com.norlatix.fingerprint.common.FingerprintState;
import com.norlatix.wallet.extension.fingerprint.FingerprintProviders;
import com.norlatix.wallet.extension.fingerprint.IFingerprintPayProvider;
import com.xiaomi.jr.common.HandlerRegistry;

public class FingerPayMethodModel extends ViewModel {

    private static final String TAG = "_Finger";

    private Context mContext;
    private final String mUserId;
    private final MutableLiveData<FingerprintState> mFingerStateData;
    private final MutableLiveData<FingerprintPayParams> mPayPassData;
    private IFingerprintPayProvider mFingerPayProvider;
    /**
     * Fixed at construction: true only if fingerprint pay is enabled for the user, the token is
     * non-empty and a provider exists. It is not recomputed when startListen re-reads the token.
     */
    private final boolean mIsFingerHardwareSupported;
    private boolean mIsFingerListening;
    /**
     * Re-read on every startListen, so the payload prefix and the success params use the latest
     * token.
     */
    private String mFingerBindId;

    /**
     * Errors and verify failures end the listen and report INVALID or FAILED with the message. A
     * no-match vibrates but keeps listening. Success publishes state and params without clearing
     * mIsFingerListening.
     */
    private IFingerprintPayProvider.FingerprintVerifyCallback mFingerVerifyCallback
            = new IFingerprintPayProvider.FingerprintVerifyCallback() {

        @Override
        public void onError(String errorMsg) {
            Log.d(TAG, "finger verify error happened: " + errorMsg);
            stopListen();
            updateFingerState(FingerprintState.STATE_FINGERPRINT_INVALID.setErrorMessage(errorMsg));
        }

        @Override
        public void onVerifyFailed(String errorMsg) {
            Log.d(TAG, "onVerifyFailed, " + errorMsg);
            vibrate();
            stopListen();
            updateFingerState(FingerprintState.STATE_IDENTIFY_FAILED.setErrorMessage(errorMsg));
        }

        @Override
        public void onVerifyNoMatch(String noMatchTips) {
            Log.d(TAG, "onVerifyNoMatch");
            vibrate();
            updateFingerState(FingerprintState.STATE_IDENTIFY_NOMATCH);
        }

        @Override
        public void onVerifyStarted() {
            Log.d(TAG, "onVerifyStarted");
            updateFingerState(FingerprintState.STATE_IDENTIFY_START);
            HandlerRegistry.invoke(6);
        }

        @Override
        public void onVerifySuccess(String pass, String finger) {
            Log.d(TAG, "onVerifySuccess");
            updateFingerState(FingerprintState.STATE_IDENTIFY_SUCCESS);
            setPayPassData(pass, finger);
        }
    };

    public FingerPayMethodModel(Context context, String userId) {
        mContext = context;
        mUserId = userId;
        // Starts in the initial identify state so a new observer receives a value at once.
        mFingerStateData = new MutableLiveData<>(FingerprintState.STATE_IDENTIFY_INIT);
        mPayPassData = new MutableLiveData<>();
        mFingerPayProvider = FingerprintProviders.getPayProvider();
        mFingerBindId = FingerprintProviders.getFingerprintToken(mContext, mUserId);
        mIsFingerHardwareSupported =
                FingerprintProviders.isEnabledFor(context, userId)
                        && !TextUtils.isEmpty(mFingerBindId)
                        && mFingerPayProvider != null;
    }

    /**
     * Argument order is bind id, then the finger value, then the pass value.
     */
    private void setPayPassData(String pass, String finger) {
        FingerprintPayParams fingerprintPayParams = new FingerprintPayParams(mFingerBindId,
                finger, pass);
        mPayPassData.setValue(fingerprintPayParams);
    }

    private void updateFingerState(FingerprintState fingerState) {
        mFingerStateData.setValue(fingerState);
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // A 100 ms pulse, skipped on devices without a vibrator.
            vibrator.vibrate(100);
        }
    }

    public LiveData<FingerprintPayParams> getPayPassData() {
        return mPayPassData;
    }

    public LiveData<FingerprintState> getVerifyViewData() {
        return mFingerStateData;
    }

    public void release() {
        Log.d(TAG, "release");
        // Nulling the provider afterwards makes any later startListen return at its first check.
        if (mIsFingerHardwareSupported) {
            stopListen();
        }
        mFingerPayProvider = null;
    }

    public void startListen(String payInfo) {
        Log.d(TAG, "startListen called");
        // A repeated call while listening, or a call after release, returns without changing the
        // state.
        if (mFingerPayProvider == null || mIsFingerListening) {
            Log.d(TAG, String.format("fingerPayProvider is null: %s, is listening: %s",
                    mFingerPayProvider == null, mIsFingerListening));
            return;
        }
        // From Android M up, enablement is checked again at start time; on older versions the
        // check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !FingerprintProviders.isEnabledFor(mContext, mUserId)) {
            Log.d(TAG, "fingerprint pay not available");
            updateFingerState(FingerprintState.STATE_FINGERPRINT_INVALID);
            return;
        }
        mFingerBindId = FingerprintProviders.getFingerprintToken(mContext, mUserId);
        if (mIsFingerHardwareSupported && !TextUtils.isEmpty(mFingerBindId)) {
            Log.d(TAG, "startListen");
            // Example: bind id "abc" with payInfo "p=1" gives the payload "abc&p=1".
            String fingerPayInfo = mFingerBindId + '&' + payInfo;
            mFingerPayProvider.startVerify(mContext, mUserId, fingerPayInfo,
                    mFingerVerifyCallback);
            mIsFingerListening = true;
        } else {
            Log.d(TAG, String.format("cannot use finger, payAvailable: %s, bindId empty: %s",
                    mIsFingerHardwareSupported, TextUtils.isEmpty(mFingerBindId)));
            updateFingerState(FingerprintState.STATE_FINGERPRINT_INVALID);
        }
    }

    public void stopListen() {
        Log.d(TAG, "stopListen called, is listening:" + mIsFingerListening);
        if (mFingerPayProvider != null && mIsFingerListening) {
            Log.d(TAG, "stopListen");
            mFingerPayProvider.cancelVerify();
        }
        // Cleared even when there is no provider, so the next startListen is not blocked.
        mIsFingerListening = false;
    }
}
