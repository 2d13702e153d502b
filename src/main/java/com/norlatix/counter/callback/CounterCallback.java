/*
 * Four hooks a caller implements to learn of start, result, retry and close.
 */
package com.norlatix.counter.callback;

public interface CounterCallback {
    void onStart();

    void onResult(String status);

    void onRetry();

    void onClose();
}
