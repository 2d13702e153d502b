/*
 * Callback that receives a text message when setting a priority succeeds.
 */
package com.android.jalvirex.framework.network;

/**
 * 设置优先级结果回调
 */
public interface OnSetPriorityCallback {
    void onSuccess(String msg);
}
