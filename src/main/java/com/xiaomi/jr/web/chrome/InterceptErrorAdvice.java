package com.xiaomi.jr.web.chrome;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure whose saved state is the error message, its options and the join point.
 */
public class InterceptErrorAdvice extends AroundClosure {
    public InterceptErrorAdvice(Object[] state) {
        super(state);
    }

    /**
     * The state array must hold message, options and join point in that order; any other order
     * fails the casts.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        WebResourceInterceptor.logErrorAroundBody((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
