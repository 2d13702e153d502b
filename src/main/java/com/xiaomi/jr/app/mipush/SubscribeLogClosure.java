/*
 * Around-closure whose run ignores its argument and passes the captured message, options and join
 * point to MiPushManager.logSubscribeInfo, returning null.
 */
package com.xiaomi.jr.app.mipush;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SubscribeLogClosure extends AroundClosure {

    public SubscribeLogClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state1) {
        MiPushManager.logSubscribeInfo((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
