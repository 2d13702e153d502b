/*
 * Same shape as MessageLogClosureA, but the unpacked message, options and join point go to
 * MiFiDeeplinkConfig.errorAroundBody; run ignores its argument and returns null.
 */
package com.xiaomi.jr.app;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MessageLogClosureB extends AroundClosure {
    public MessageLogClosureB(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        Object[] state = this.state;
        MiFiDeeplinkConfig.errorAroundBody((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
