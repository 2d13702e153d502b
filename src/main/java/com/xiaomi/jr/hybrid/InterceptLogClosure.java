/*
 * Around-closure for the intercept log line; run unpacks the captured message, options array and
 * join point, hands them to UrlFeatureInterceptor.logIntercept and returns null.
 */
package com.xiaomi.jr.hybrid;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class InterceptLogClosure extends AroundClosure {

    public InterceptLogClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        UrlFeatureInterceptor.logIntercept((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
