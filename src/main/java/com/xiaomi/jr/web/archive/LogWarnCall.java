/*
 * Closure whose run casts its saved state to message, options array and join point, in order, and
 * passes them to CanvasPaint.logWarnAdvice.
 */
package com.xiaomi.jr.web.archive;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LogWarnCall extends AroundClosure {
    public LogWarnCall(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        CanvasPaint.logWarnAdvice((String) state[0],
                (String[]) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
