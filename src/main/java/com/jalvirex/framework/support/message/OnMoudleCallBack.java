/*
 * Receives the asynchronous reply of a module message as T.
 */
package com.jalvirex.framework.support.message;

public interface OnMoudleCallBack<T> {
    void onCallBack(T result);
}
