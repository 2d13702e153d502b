/*
 * Closure whose run unpacks its saved state as a WebFragmentAux, message, options array and join
 * point, in that order, hands them to WebFragmentAux.logAdvice, and returns null.
 */
package com.xiaomi.jr.web;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebFragmentLogCall extends AroundClosure {
    public WebFragmentLogCall(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        WebFragmentAux.logAdvice((WebFragmentAux) state[0],
                (String) state[1],
                (String[]) state[2],
                (JoinPoint) state[3]);
        return null;
    }
}
