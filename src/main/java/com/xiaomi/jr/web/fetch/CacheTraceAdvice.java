/*
 * An AspectJ around-closure whose run calls CanvasPaint.traceAroundBody with the cache, message,
 * options and join point held in its state array.
 */
package com.xiaomi.jr.web.fetch;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CacheTraceAdvice extends AroundClosure {
    public CacheTraceAdvice(Object[] u) {
        super(u);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        CanvasPaint.traceAroundBody((CanvasPaint) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
