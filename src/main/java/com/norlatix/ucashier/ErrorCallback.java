/*
 * Callback that receives an error either as a message alone or as a numeric code with a message.
 */
package com.norlatix.ucashier;

public interface ErrorCallback {

    void onErrorMessage(String errorMessage);

    void onErrorCode(int errorCode, String errorMessage);

}
