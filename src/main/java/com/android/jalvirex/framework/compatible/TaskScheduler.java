package com.android.jalvirex.framework.compatible;

import com.android.thinkive.framework.ThreadManager;

/**
 * 在框架线程池里执行异步任务
 */
public class TaskScheduler {
    public void start(final CallBack.SchedulerCallBack callBack) {
        ThreadManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // A new MessageAction per task; the handler runs on the pool thread.
                callBack.handler(new MessageAction());
            }
        });
    }
}
