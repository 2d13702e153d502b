/*
 * Receives a payment outcome as an error code, a description and a result string.
 */
package com.norlatix.channel;

public interface PayCallback {

    void onResult(int errcode, String errorDesc, String result);
}
