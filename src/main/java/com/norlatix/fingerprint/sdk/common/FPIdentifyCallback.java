/*
 * Reports identification outcomes: an error with a message id, a match, or no match.
 */
package com.norlatix.fingerprint.sdk.common;

public interface FPIdentifyCallback {
    void onError(int messageId);
    void onIdentified();
    void onNoMatch();
}
