package com.xiaomi.jr.app.mipush;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs MiPushLogger.logDebug; state is the logger, content, options and join point.
 */
public class MiPushLoggerClosure extends AroundClosure {

    public MiPushLoggerClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state must hold these four in this order, or the index or cast fails.
        MiPushLogger.logDebug((MiPushLogger) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
