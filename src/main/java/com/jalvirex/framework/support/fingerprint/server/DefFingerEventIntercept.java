/*
 * Returns false from every hook, so the servers always fall through to the default event processor
 * for each event.
 */
package com.jalvirex.framework.support.fingerprint.server;

/**
 * 功能描述：默认指纹事件拦截器
 */
public class DefFingerEventIntercept implements IFingerEventIntercept {
    @Override
    public boolean onInterceptAddFingerEvent() {
        return false;
    }

    @Override
    public boolean onInterceptFingerIdChangedEvent() {
        return false;
    }

    @Override
    public boolean onInterceptReadyFingerAuthEvent() {
        return false;
    }
}
