/*
 * Around-advice closure that passes three state slots (message, options, join point) to
 * SimpleHttpRequest.logDebug; it matches the instance-free array built in SimpleHttpRequest's
 * logging lambda.
 */
package com.xiaomi.jr.http;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SimpleHttpDebugLogClosure extends AroundClosure {

    public SimpleHttpDebugLogClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] t) {
        Object[] state = this.state;
        SimpleHttpRequest.logDebug((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
