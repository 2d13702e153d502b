package com.xiaomi.jr.account;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure for the around advice; state slots are target, tag, arguments, join point, matched by
 * casts in run.
 */
public class SessionActionsAjcClosure11 extends AroundClosure {
    public SessionActionsAjcClosure11(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Runs the woven body with the values captured at the join point.
        Object[] state = this.state;
        // Reordering the captured state array breaks these casts at runtime.
        SessionActions.log_aroundBody10((SessionActions)state[0],(String)state[1],(String[])state[2],(JoinPoint)state[3]);
        return null;
    }
}
