/*
 * Static wrappers over the default greenrobot EventBus: register and unregister first check
 * registration, so repeated calls do nothing, and postMessage posts a tagged message before
 * logging its tag.
 */
package com.norlatix.common.eventbus;

import com.norlatix.common.util.WalletLogger;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {
    public static final String TAG = "EventBusUtils";

    public static void postMessage(EventMessage event) {
        // The tag is logged only after post returns, so subscribers the bus calls synchronously
        // run before the log line.
        post(event);

        WalletLogger.debug(TAG, "send eventbus:" + event.getTag());
    }

    /**
     * 注册
     **/
    public static void register(Object obj) {
        if (!EventBus.getDefault().isRegistered(obj)) {
            EventBus.getDefault().register(obj);
        }
        WalletLogger.debug(TAG, "register obj:" + obj.getClass().getSimpleName());
    }

    /**
     * 解绑
     **/
    public static void unregister(Object obj) {
        if (EventBus.getDefault().isRegistered(obj)) {
            EventBus.getDefault().unregister(obj);
        }
        WalletLogger.debug(TAG, "unregister obj:" + obj.getClass().getSimpleName());
    }

    /**
     * 发送
     **/
    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

}
