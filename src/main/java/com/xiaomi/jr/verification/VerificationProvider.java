package com.xiaomi.jr.verification;

import com.xiaomi.jr.verification.params.VerifyParams;

/**
 * The server side of a verification: whether it may run, which route (verifier) to use, and the
 * commit of the verifier's material, whose answer is T.
 */
public interface VerificationProvider<T extends VerifyBaseModel> {
    boolean isEnabled();

    /**
     * Called off the main thread. A null route, or one without an enabled verifier, ends the
     * verification.
     */
    RouteResult detectLiveness(boolean isLiveDetection);

    /**
     * Blocking commit. A null result or a runtime exception is reported to the caller as failure.
     */
    T startVerification(boolean isLiveDetection, Object callerInfo, Object... args);

    VerifyParams fetchBizToken(String callerInfo, boolean isLiveDetection);

    Object callOperation(int opcode, Object... args);
}
