package com.xiaomi.jr.app.mipush;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs MiPushLogger.logDebug with a throwable; state is the logger, content, throwable, options
 * and join point.
 */
public class MiPushLoggerThrowableClosure extends AroundClosure {

    public MiPushLoggerThrowableClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state must hold these five in this order, the throwable third, or the index or cast
        // fails.
        MiPushLogger.logDebug((MiPushLogger) state[0], (String) state[1], (Throwable) state[2], (String[]) state[3], (JoinPoint) state[4]);
        return null;
    }
}
