package com.xiaomi.jr.app;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs MiFinanceActivity.logDebugOnCreate; state is the instance, message, options and join point.
 */
public class MiFinanceLogCreateClosure extends AroundClosure {

    public MiFinanceLogCreateClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state must hold exactly these four, in this order; anything else fails on the index
        // or the cast.
        MiFinanceActivity.logDebugOnCreate((MiFinanceActivity) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
