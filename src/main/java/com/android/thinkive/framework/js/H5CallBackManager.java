package com.android.thinkive.framework.js;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 按流水号登记发往 H5 的消息回调，H5 应答时取出执行一次
 */
public class H5CallBackManager {
    private final ConcurrentHashMap<String, ICallBack> mCallBacks = new ConcurrentHashMap<>();

    public void registerCallBack(String flowNo, ICallBack callBack) {
        // A second registration for the same flow number replaces the first; a null number or
        // callback is ignored.
        if (flowNo != null && callBack != null) mCallBacks.put(flowNo, callBack);
    }

    public void unRegisterCallBack(String flowNo) {
        if (flowNo != null) mCallBacks.remove(flowNo);
    }

    /** 执行并移除回调，无登记时返回 false */
    public boolean callBack(String flowNo, String result) {
        // Removing before running makes each callback fire at most once.
        ICallBack callBack = flowNo == null ? null : mCallBacks.remove(flowNo);
        if (callBack == null) return false;
        callBack.callBack(result);
        return true;
    }
}
