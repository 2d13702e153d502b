/*
 * Receives the outcome of an asynchronous request: the response body on success, or a failure
 * message.
 */
package com.xiaomi.jr.common.http;

public interface HttpCallback {
    void onSuccess(final String response);

    void onFailure(String msg);
}
