/*
 * Around-advice closure that passes state slots 0 to 3 (HttpLogger, message, options, join point)
 * to HttpLogger.logDebug and returns null; a different slot order fails with ClassCastException.
 */
package com.xiaomi.jr.http;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HttpLoggerDebugClosure extends AroundClosure {

    public HttpLoggerDebugClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] t) {
        Object[] state = this.state;
        HttpLogger.logDebug((HttpLogger) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
