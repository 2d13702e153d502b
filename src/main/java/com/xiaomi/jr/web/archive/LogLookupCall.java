/*
 * Closure that passes its saved string and join point to ArchiveUtils.lookupAdvice and, unlike the
 * log closures, returns that advice's result.
 */
package com.xiaomi.jr.web.archive;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LogLookupCall extends AroundClosure {
    public LogLookupCall(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return ArchiveUtils.lookupAdvice((String) state[0],
                (JoinPoint) state[1]);
    }
}
