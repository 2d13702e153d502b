/*
 * AspectJ closure whose run unpacks its stored state as a String, a String array and a JoinPoint,
 * passes them to ActivityResultDispatcher.addAroundBody, and returns null.
 */
package com.xiaomi.jr.hybrid;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ around-closure that runs the advised call body.
 */
public class HybridAddTask extends AroundClosure {

    public HybridAddTask(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ActivityResultDispatcher.addAroundBody((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
