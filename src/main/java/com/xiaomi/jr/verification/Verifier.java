package com.xiaomi.jr.verification;

import android.app.Activity;

import com.xiaomi.jr.verification.api.VerifyRequest;
import com.xiaomi.jr.verification.token.VerifyToken;

import java.util.Map;

/**
 * One way to verify the user (e.g. face liveness), registered under a data-source type in
 * VerificationConfig. When done it hands its material to VerificationConfig.onVerified.
 */
public interface Verifier {
    /** Takes the route's options; false when there were none. */
    boolean setOptions(Map<String, Object> options);

    /**
     * callbackData must go back unchanged to onVerified or onVerifyFailed; anything else is
     * ignored there. returnFlag carries the auto flag.
     */
    void startVerification(Activity activity, Object callbackData, boolean returnFlag);

    VerifyRequest buildRequest(Object... args);

    VerifyToken buildToken(String key, Object... args);

    /**
     * May be empty when nothing is needed.
     */
    String[] getPermissions();
}
