package com.xiaomi.jr.http;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Forwards to WebHttpManager.logDebug; state order is message, options, join point.
 */
public class WebHttpDebugLogClosure extends AroundClosure {

    public WebHttpDebugLogClosure(Object[] state) {
        super(state);
    }

    /**
     * The argument is ignored; everything comes from the state given at construction. The wrong
     * order in that state throws ClassCastException.
     */
    @Override
    public Object run(Object[] t) {
        Object[] state = this.state;
        WebHttpManager.logDebug((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
