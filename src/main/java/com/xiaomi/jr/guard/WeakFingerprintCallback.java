/*
 * Adapts FingerprintManager callbacks to a FingerprintCallback that is only weakly held, so the
 * pending authentication does not keep it alive. Each callback returns at once if the listener has
 * been collected; otherwise errors, failures and successes are recorded through UnlockAnalytics
 * before forwarding, and help messages are forwarded untracked.
 */
package com.xiaomi.jr.guard;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.xiaomi.jr.guard.fingerprint.FingerprintAuthenticator;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.M)
public class WeakFingerprintCallback extends FingerprintManager.AuthenticationCallback {

    /**
     * Weak so a dismissed screen can be garbage collected while the system still holds this
     * callback.
     */
    private WeakReference<FingerprintCallback> listenerRef;

    public WeakFingerprintCallback(FingerprintCallback listener) {
        listenerRef = new WeakReference<FingerprintCallback>(listener);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        if (listenerRef == null || listenerRef.get() == null) {
            return;
        }

        // Errors are counted under the same "failed" label as rejected fingerprints.
        UnlockAnalytics.trackUnlock("fingerprint", "failed");
        listenerRef.get().onAuthenticationError(errorCode);
    }

    @Override
    public void onAuthenticationFailed() {
        if (listenerRef == null || listenerRef.get() == null) {
            return;
        }

        UnlockAnalytics.trackUnlock("fingerprint", "failed");

        // On unsupported devices a rejected fingerprint is recorded but the listener is not told.
        if (FingerprintAuthenticator.isSupportedDevice()) {
            // A string resource id is passed in the error-code slot, so the listener receives a
            // prompt id rather than a system code.
            listenerRef.get().onAuthenticationError(R.string.fingerprint_verify_retry_prompt);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        if (listenerRef == null || listenerRef.get() == null) {
            return;
        }

        listenerRef.get().onAuthenticationHelp(helpMsgId, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        if (listenerRef == null || listenerRef.get() == null) {
            return;
        }

        UnlockAnalytics.trackUnlock("fingerprint", "succeed");
        // The system result is dropped; the listener always gets 0.
        listenerRef.get().onAuthenticationSucceeded(0);
    }
}
