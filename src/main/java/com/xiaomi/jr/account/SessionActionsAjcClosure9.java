package com.xiaomi.jr.account;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SessionActionsAjcClosure9 extends AroundClosure {
    public SessionActionsAjcClosure9(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Runs the woven body with the values captured at the join point.
        Object[] state = this.state;
        SessionActions.log_aroundBody8((SessionActions)state[0],(String)state[1],(String[])state[2],(JoinPoint)state[3]);
        return null;
    }
}
