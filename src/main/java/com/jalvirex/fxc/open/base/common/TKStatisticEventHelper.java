/*
 * Forwards statistic events to a replaceable handler, DefaultStatisticEventHandler by default, on
 * a new thread for each event. Any Throwable from the handler is only logged, so the caller is
 * never affected.
 */
package com.jalvirex.fxc.open.base.common;

import android.util.Log;

import java.util.Map;

/**
 * 统计事件辅助类
 */

public class TKStatisticEventHelper {
    private static final String TAG = "TKStatisticEventHelper";

    private static TKStatisticEventHelper sInstance = new TKStatisticEventHelper();

    private IStatisticEventHandler eventHandler = new DefaultStatisticEventHandler();

    private TKStatisticEventHelper() {
    }

    public static TKStatisticEventHelper getInstance() {
        return sInstance;
    }


    /**
     * 异步执行埋点方法，确保埋点异常不会影响到主流程
     */
    public void onEvent(final StatisticEvent event, final Map<String, ?> params) {
        // A null handler makes onEvent do nothing. The thread reads the eventHandler field when it
        // runs, so a handler set in between can receive an event sent earlier.
        if (null != eventHandler) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        eventHandler.onEvent(event, params);
                    } catch (Throwable e) {
                        Log.e(TAG, "埋点异常", e);
                    }
                }
            }.start();
        }
    }

    public void setEventHandler(IStatisticEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }
}
