package com.xiaomi.jr.app;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs MiFinanceActivity.logWarnOnSplashDone; state is the instance, message, options and join point.
 */
public class MiFinanceLogWarnClosure extends AroundClosure {

    public MiFinanceLogWarnClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state must hold exactly these four, in this order; anything else fails on the index
        // or the cast.
        MiFinanceActivity.logWarnOnSplashDone((MiFinanceActivity) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
