package com.android.thinkive.framework.js;

/**
 * H5 回调：收到 H5 对一条消息的应答
 */
public interface ICallBack {
    /**
     * Called at most once for each registered flow number.
     */
    void callBack(String result);
}
