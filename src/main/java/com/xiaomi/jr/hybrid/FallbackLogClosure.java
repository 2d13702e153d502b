/*
 * Around-closure for the fallback warning: its state holds the message, the options array and the
 * join point, and run passes them to UrlFeatureInterceptor.logWarn, returning null.
 */
package com.xiaomi.jr.hybrid;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FallbackLogClosure extends AroundClosure {

    public FallbackLogClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        UrlFeatureInterceptor.logWarn((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
