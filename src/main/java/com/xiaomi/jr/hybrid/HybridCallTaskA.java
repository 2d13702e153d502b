/*
 * Wraps a captured state array as an AspectJ closure whose run forwards it to
 * HybridActionDispatcher.runCallTaskA and returns null.
 */
package com.xiaomi.jr.hybrid;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HybridCallTaskA extends AroundClosure {
    public HybridCallTaskA(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Expected order: dispatcher, String, String array, JoinPoint; the run arguments are
        // ignored.
        Object[] state = this.state;
        HybridActionDispatcher.runCallTaskA((HybridActionDispatcher)state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
