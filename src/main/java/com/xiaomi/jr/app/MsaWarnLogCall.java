package com.xiaomi.jr.app;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs MsaHelper.logWarn; state is the instance, message, options and join point.
 */
public class MsaWarnLogCall extends AroundClosure {

    public MsaWarnLogCall(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state must hold these four in this order, or the index or cast fails.
        MsaHelper.logWarn((MsaHelper) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
