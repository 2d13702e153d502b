/*
 * Closure whose run passes the user id and join point from its state to
 * MiStatSdk.setUserIdInternal.
 */
package com.xiaomi.jr.stats;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LoginInvoker extends AroundClosure {
    @Override
    public Object run(Object[] args) {
        MiStatSdk.setUserIdInternal((String) this.state[0], (JoinPoint) this.state[1]);
        return null;
    }

    public LoginInvoker(Object[] state) {
        super(state);
    }
}
