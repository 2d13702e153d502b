package com.xiaomi.jr.common.utils;

/**
 * A single-method result callback, so it can be implemented with a lambda.
 */
public interface Callback2<T> {
    void onResult(T result);
}
