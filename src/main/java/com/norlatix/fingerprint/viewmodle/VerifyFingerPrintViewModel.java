/*
 * ViewModel that drives fingerprint authentication through FingerprintUtils and reports progress
 * as FingerprintState LiveData, with a separate LiveData that fires on success. startListen
 * registers callBackListener, and each callback is ignored unless a listen is active. Non-matching
 * touches are counted, and the third one in a listen ends it as invalid. stopListen cancels
 * authentication and clears the flag.
 */
package com.norlatix.fingerprint.viewmodle;

import android.content.Context;
import android.os.Vibrator;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.norlatix.common.util.WalletLogger;
import com.norlatix.fingerprint.common.FingerprintState;
import com.norlatix.fingerprint.callback.FingerprintAuthCallback;
import com.norlatix.fingerprint.util.FingerprintUtils;

public class VerifyFingerPrintViewModel extends ViewModel {

    private static final String TAG = "VerifyFpViewModel";

    private Context mContext;
    private final MutableLiveData<FingerprintState> mFingerStateData;
    private final MutableLiveData<String> mPayPassData;
    private boolean mIsFingerListening;
    // Counts non-matching attempts in the current listen and resets after an error or lockout, or
    // when listening starts.
    private int mNoMatchCount = 0;
    /**
     * Its guard makes callbacks delivered after stopListen have no effect.
     */
    FingerprintAuthCallback callBackListener = new FingerprintAuthCallback() {

        @Override
        public void onAuthError() {
            WalletLogger.debug(TAG, "onAuthError");
            if (!mIsFingerListening) {
                return;
            }

            stopListen();
            updateFingerState(FingerprintState.STATE_FINGERPRINT_INVALID);
            mNoMatchCount = 0;
        }

        @Override
        public void onAuthFail() {
            WalletLogger.debug(TAG, "onAuthFail");
            if (!mIsFingerListening) {
                return;
            }
            mNoMatchCount += 1;
            // Example: the first and second failures vibrate and report NOMATCH; the third stops
            // listening, reports INVALID and resets the count to 0.
            if (mNoMatchCount >= 3) {
                WalletLogger.debug(TAG, "onAuthFail count >= 3");
                stopListen();
                updateFingerState(FingerprintState.STATE_FINGERPRINT_INVALID);
                mNoMatchCount = 0;
            } else {
                WalletLogger.debug(TAG, "onAuthFail <3");
                vibrate();
                updateFingerState(FingerprintState.STATE_IDENTIFY_NOMATCH);
            }
        }

        @Override
        public void onAuthSuccess() {
            WalletLogger.debug(TAG, "onAuthSuccess");
            if (!mIsFingerListening) {
                return;
            }
            // Success does not stop listening here; the fragment's success observer calls
            // stopListen.
            updateFingerState(FingerprintState.STATE_IDENTIFY_SUCCESS);
            setPayPassData();
        }
    };

    public VerifyFingerPrintViewModel(Context context, String userId) {
        mContext = context;
        mFingerStateData = new MutableLiveData<>(FingerprintState.STATE_IDENTIFY_INIT);
        mPayPassData = new MutableLiveData<>();
    }

    private void setPayPassData() {
        // The string content carries no meaning; observers react only to the emission.
        mPayPassData.setValue("update");
    }

    private void updateFingerState(FingerprintState fingerState) {
        mFingerStateData.setValue(fingerState);
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(100);
        }
    }

    public LiveData<String> getPayPassData() {
        return mPayPassData;
    }

    public LiveData<FingerprintState> getVerifyViewData() {
        return mFingerStateData;
    }

    public void release() {
        WalletLogger.debug(TAG, "release");
        stopListen();
    }

    public void startListen() {
        WalletLogger.debug(TAG, "startListen called");
        // Availability is checked on every start; when unavailable, the state becomes INVALID and
        // no listen begins.
        if (!FingerprintUtils.isFingerprintAvailable(mContext)) {
            updateFingerState(FingerprintState.STATE_FINGERPRINT_INVALID);
            return;
        }
        // Resetting before authenticating gives each listen a fresh three-attempt limit.
        mNoMatchCount = 0;
        FingerprintUtils.authenticate(callBackListener, 0);
        mIsFingerListening = true;
    }

    public void stopListen() {
        WalletLogger.debug(TAG, "stopListen called, is listening:" + mIsFingerListening);
        // Cancels even when no listen is active, so release is harmless to call at any time.
        FingerprintUtils.cancelAuthentication();
        mIsFingerListening = false;
    }
}
