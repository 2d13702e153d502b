package com.android.jalvirex.framework.compatible;

/**
 * 异步任务回调
 */
public interface CallBack {
    /** 在后台线程执行的任务，通过 MessageAction 把结果交回主线程 */
    interface SchedulerCallBack {
        /**
         * Runs on a worker thread; results reach the main thread through action.
         */
        void handler(MessageAction action);
    }
}
