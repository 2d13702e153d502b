/*
 * Wraps a captured state array as an AspectJ closure whose run forwards it to
 * HybridActionDispatcher.runCallTaskD and returns null.
 */
package com.xiaomi.jr.hybrid;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HybridCallTaskD extends AroundClosure {
    public HybridCallTaskD(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Expected order: dispatcher, String, String array, JoinPoint; the run arguments are
        // ignored.
        Object[] state = this.state;
        HybridActionDispatcher.runCallTaskD((HybridActionDispatcher)state[0], (String)state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
