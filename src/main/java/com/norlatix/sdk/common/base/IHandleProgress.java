/*
 * Callback contract for reporting a progress value together with a user-woken flag.
 */
package com.norlatix.sdk.common.base;

public interface IHandleProgress {
    void handleProgress(int progress, boolean userWaken);
}
