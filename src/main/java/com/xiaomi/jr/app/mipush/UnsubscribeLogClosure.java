/*
 * Around-closure whose run ignores its argument and passes the captured message, options and join
 * point to MiPushManager.logUnsubscribeInfo, returning null.
 */
package com.xiaomi.jr.app.mipush;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UnsubscribeLogClosure extends AroundClosure {

    public UnsubscribeLogClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state1) {
        MiPushManager.logUnsubscribeInfo((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
