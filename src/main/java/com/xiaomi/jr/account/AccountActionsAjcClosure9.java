package com.xiaomi.jr.account;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure for the around advice; state holds target, tag, arguments and join point in that order.
 */
public class AccountActionsAjcClosure9 extends AroundClosure {
    public AccountActionsAjcClosure9(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Runs the woven body with the values captured at the join point.
        Object[] state = this.state;
        // Slot order must match these casts or run fails at runtime.
        AccountActions.log_aroundBody8((AccountActions)state[0],(String)state[1],(String[])state[2],(JoinPoint)state[3]);
        return null;
    }
}
