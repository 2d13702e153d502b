package com.jalvirex.framework.support.fingerprint.core;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.android.thinkive.framework.JalvirexInitializer;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 系统指纹识别：是否支持、是否已录入、发起与取消验证，结果交给 IFingerprintResultListener
 */
public class TkFingerprintManager {
    public interface IFingerprintResultListener {
        void onAuthenticateCancelled();

        void onAuthenticateError(int errorCode, CharSequence errString);

        void onAuthenticateFailed(int attemptCount);

        void onAuthenticateSuccess();

        void onAuthenticationHelp(int helpCode, CharSequence helpString);

        void onStartAuthenticateResult(boolean startSucess);
    }

    private static TkFingerprintManager sInstance;
    private final FingerprintManager mManager;
    private IFingerprintResultListener mListener;
    private CancellationSignal mCancellationSignal;
    private int mFailedCount;

    private TkFingerprintManager(Context context) {
        // A null context leaves mManager null, and every check below treats that as unsupported.
        mManager = context == null ? null : (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    /**
     * Synchronized so concurrent first calls create one instance, which keeps the context it was
     * given on its first call.
     */
    public static synchronized TkFingerprintManager getInstance() {
        if (sInstance == null) sInstance = new TkFingerprintManager(JalvirexInitializer.getInstance().getContext());
        return sInstance;
    }

    public void setFingerprintResultListener(IFingerprintResultListener listener) {
        mListener = listener;
    }

    public boolean isSupport() {
        try {
            return mManager != null && mManager.isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean isHasEnrolledFingerprints() {
        try {
            return mManager != null && mManager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * 系统已录入指纹的 ID（以逗号连接），用来发现指纹有增删；
     * 系统不提供时为空串
     */
    public String getSysFingerprintIds() {
        try {
            // Called through reflection; any failure, including a null mManager or a missing
            // method, gives the empty string.
            Method m = FingerprintManager.class.getMethod("getEnrolledFingerprints");
            List<?> prints = (List<?>) m.invoke(mManager);
            StringBuilder sb = new StringBuilder();
            for (Object p : prints) {
                Object id = p.getClass().getMethod("getBiometricId").invoke(p);
                // A comma goes only between IDs: two prints give e.g. "12,34", and no prints give
                // "".
                if (sb.length() > 0) sb.append(',');
                sb.append(id);
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True from a start until an error, a success or a cancel clears mCancellationSignal.
     */
    public boolean isAuthenticating() {
        return mCancellationSignal != null && !mCancellationSignal.isCanceled();
    }

    public void startAuthenticate() {
        if (!isSupport() || !isHasEnrolledFingerprints()) {
            if (mListener != null) mListener.onStartAuthenticateResult(false);
            return;
        }
        // The failure count starts again with every authentication.
        mFailedCount = 0;
        mCancellationSignal = new CancellationSignal();
        try {
            mManager.authenticate(null, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // Error and success end the session, so isAuthenticating() is already false
                    // when the listener runs.
                    mCancellationSignal = null;
                    if (mListener != null) mListener.onAuthenticateError(errorCode, errString);
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    if (mListener != null) mListener.onAuthenticationHelp(helpCode, helpString);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    mCancellationSignal = null;
                    if (mListener != null) mListener.onAuthenticateSuccess();
                }

                @Override
                public void onAuthenticationFailed() {
                    // A failed match keeps the session running; the count passed is 1 on the first
                    // failure.
                    if (mListener != null) mListener.onAuthenticateFailed(++mFailedCount);
                }
            }, null);
            // Only reached when authenticate did not throw.
            if (mListener != null) mListener.onStartAuthenticateResult(true);
        } catch (SecurityException e) {
            mCancellationSignal = null;
            if (mListener != null) mListener.onStartAuthenticateResult(false);
        }
    }

    public void notifyAuthenticationCancelled() {
        if (mCancellationSignal != null) {
            // The listener hears onAuthenticateCancelled only while a session is active; a second
            // call does nothing.
            mCancellationSignal.cancel();
            mCancellationSignal = null;
            if (mListener != null) mListener.onAuthenticateCancelled();
        }
    }
}
