package com.xiaomi.jr.account;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Wraps the woven logging body so the around advice can proceed; the slot order in state must
 * match the casts below.
 */
public class AccountActionsAjcClosure3 extends AroundClosure {
    public AccountActionsAjcClosure3(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Runs the woven body with the values captured at the join point.
        Object[] state = this.state;
        // Slots are target, tag, arguments, join point; a different order fails with
        // ClassCastException.
        AccountActions.log_aroundBody2((AccountActions)state[0],(String)state[1],(String[])state[2],(JoinPoint)state[3]);
        // The woven body returns nothing, so proceeding always yields null.
        return null;
    }
}
