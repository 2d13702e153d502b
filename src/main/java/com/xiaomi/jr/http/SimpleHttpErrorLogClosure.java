/*
 * Around-advice closure that passes four state slots, with the SimpleHttpRequest first, to
 * SimpleHttpRequest.logError; it matches the array built in parseResponse.
 */
package com.xiaomi.jr.http;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SimpleHttpErrorLogClosure extends AroundClosure {

    public SimpleHttpErrorLogClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] t) {
        Object[] state = this.state;
        SimpleHttpRequest.logError((SimpleHttpRequest) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
