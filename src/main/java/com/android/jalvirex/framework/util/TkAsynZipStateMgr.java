package com.android.jalvirex.framework.util;

/**
 * 一组并发任务中一个子任务的完成通知
 */
public class TkAsynZipStateMgr {
    private final TkAsynZipHelper mHelper;
    private final int mIndex;
    private boolean mDone;

    TkAsynZipStateMgr(TkAsynZipHelper helper, int index) {
        mHelper = helper;
        mIndex = index;
    }

    public void onSuccess() {
        synchronized (this) {
            // Repeated calls are ignored, so one child is never counted twice.
            if (mDone) return;
            mDone = true;
        }
        mHelper.childDone(mIndex);
    }
}
