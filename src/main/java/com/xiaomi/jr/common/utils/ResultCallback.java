/*
 * Single-method callback that receives one result value of type T.
 */
package com.xiaomi.jr.common.utils;

public interface ResultCallback<T> {
    void onResult(T result);
}
