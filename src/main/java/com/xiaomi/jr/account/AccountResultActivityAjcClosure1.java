package com.xiaomi.jr.account;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AccountResultActivityAjcClosure1 extends AroundClosure {
    public AccountResultActivityAjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Runs the woven body with the values captured at the join point.
        Object[] state = this.state;
        AccountResultActivity.logMessage((AccountResultActivity)state[0],(String)state[1],(String[])state[2],(JoinPoint)state[3]);
        return null;
    }
}
