/*
 * Around-advice closure that passes five state slots, with the Throwable in slot 2, to
 * HttpLogger.logError and returns null; the array's order must match these casts.
 */
package com.xiaomi.jr.http;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HttpLoggerErrorClosure extends AroundClosure {

    public HttpLoggerErrorClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] t) {
        Object[] state = this.state;
        HttpLogger.logError((HttpLogger) state[0], (String) state[1], (Throwable) state[2], (String[]) state[3], (JoinPoint) state[4]);
        return null;
    }
}
