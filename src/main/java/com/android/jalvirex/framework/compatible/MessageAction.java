package com.android.jalvirex.framework.compatible;

import android.os.Handler;
import android.os.Looper;

/**
 * 后台任务把结果交回主线程的入口
 */
public class MessageAction {
    /**
     * Bound to the main looper, so posted actions run on the main thread whatever thread created
     * this.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void transferAction(Runnable action) {
        // Returns at once; the action runs later on the main thread.
        mHandler.post(action);
    }
}
