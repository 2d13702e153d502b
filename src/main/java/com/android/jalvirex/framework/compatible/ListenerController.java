package com.android.jalvirex.framework.compatible;

import android.view.View;

/**
 * 页面事件的控制器：TKActivity.registerListener 把控件的事件交给它处理
 */
public abstract class ListenerController {
    /**
     * Both fields stay null until the activity sets them.
     */
    private TaskScheduler mTaskScheduler;
    private TKActivity mContext;

    public abstract void register(int eventType, View view);

    public void setTaskScheduler(TaskScheduler taskScheduler) {
        mTaskScheduler = taskScheduler;
    }

    public TaskScheduler getTaskScheduler() {
        return mTaskScheduler;
    }

    public void setContext(TKActivity context) {
        mContext = context;
    }

    public TKActivity getContext() {
        return mContext;
    }
}
