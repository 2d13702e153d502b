package com.jalvirex.framework.support.fingerprint.server;

/**
 * 功能描述：指纹事件拦截器
 */
public interface IFingerEventIntercept {
    /**
     * 功能描述：拦截添加指纹事件
     *
     * @return true | false
     */
    boolean onInterceptAddFingerEvent();

    /**
     * 功能描述：拦截指纹库变化事件
     *
     * @return true | false
     */
    boolean onInterceptFingerIdChangedEvent();

    /**
     * 功能描述：拦截准备开始指纹识别事件
     *
     * @return true | false
     */
    boolean onInterceptReadyFingerAuthEvent();
}
