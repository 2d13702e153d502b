/*
 * Closure whose run casts its saved state to message, options array and join point, in order, and
 * passes them to ArchiveUtils.logDebugAdvice.
 */
package com.xiaomi.jr.web.archive;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LogDebugCall extends AroundClosure {
    public LogDebugCall(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ArchiveUtils.logDebugAdvice((String) state[0],
                (String[]) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
