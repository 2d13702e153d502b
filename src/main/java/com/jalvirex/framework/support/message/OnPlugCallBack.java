/*
 * Receives the asynchronous reply of a plugin message as T.
 */
package com.jalvirex.framework.support.message;

public interface OnPlugCallBack<T> {
    void  onCallBack(T result);
}
