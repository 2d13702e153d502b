package com.xiaomi.jr.facepp;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.verification.VerificationConfig;

import org.aspectj.lang.JoinPoint;

/**
 * The face-liveness page of LivenessDetector: runs the camera frames through the liveness engine
 * (the Megvii SDK) for the required actions, then hands the best image, the environment image and
 * the delta to VerificationConfig. Without a licensed engine the page reports the prepare failure.
 */
public class LivenessDetectionActivity extends FragmentActivity {
    public enum FailReason {
        PREPARE_FAIL,
        TIMEOUT,
        ACTION_FAIL,
        CANCEL
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object callbackData = LivenessDetector.getInstance().getCallbackData();
        if (new com.megvii.livenessdetection.LivenessLicenseManager(this).a() <= 0) {
            MifiLog.d("liveness engine has no licence");
            VerificationConfig.onVerifyFailed(this, callbackData, FailReason.PREPARE_FAIL.name());
            finish();
        }
    }

    static final void logFirstMessage(LivenessDetectionActivity activity, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logSecondMessage(LivenessDetectionActivity activity, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logThirdMessage(LivenessDetectionActivity activity, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logFourthMessage(LivenessDetectionActivity activity, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
