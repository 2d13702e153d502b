/*
 * Receives data results, either a JSON info string or fingerprint ids together with a signature.
 */
package com.norlatix.fingerprint.sdk.common;

public interface FPDataCallback {
    void onDataAcquired(String jsonInfo);
    void onSignAcquired(String fpIds, String signature);
}
