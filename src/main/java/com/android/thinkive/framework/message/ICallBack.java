package com.android.thinkive.framework.message;

/**
 * 插件消息的异步结果回调
 */
public interface ICallBack {
    /**
     * Called by MessageManager.onNativeCallback with whatever result it is given.
     */
    void callback(Object result);
}
