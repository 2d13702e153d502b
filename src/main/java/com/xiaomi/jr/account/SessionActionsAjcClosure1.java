package com.xiaomi.jr.account;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure for a static woven body: state carries no target, only tag, arguments and join point.
 */
public class SessionActionsAjcClosure1 extends AroundClosure {
    public SessionActionsAjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Runs the woven body with the values captured at the join point.
        Object[] state = this.state;
        // Three slots, not four, because the call has no instance.
        SessionActions.log_aroundBody0((String)state[0],(String[])state[1],(JoinPoint)state[2]);
        return null;
    }
}
