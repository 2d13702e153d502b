/*
 * Closure whose run unpacks its saved state as message, options array and join point, in that
 * order, passes them to WebManager.logWarning, and returns null.
 */
package com.xiaomi.jr.web;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LogMessageCall extends AroundClosure {
    public LogMessageCall(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        WebManager.logWarning(
                (String) state[0],
                (String[]) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
