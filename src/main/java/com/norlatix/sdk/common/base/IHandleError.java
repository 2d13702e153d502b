/*
 * Callback contract for reporting a failure by numeric code, text description and throwable.
 */
package com.norlatix.sdk.common.base;

public interface IHandleError {
    void handleError(int errorCode, String errorDesc, Throwable throwable);
}
