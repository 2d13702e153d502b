/*
 * AspectJ closure whose run unpacks its stored state as a String, a String array and a JoinPoint,
 * passes them to TraceExecutor.startTraceAroundBody, and returns null.
 */
package com.xiaomi.jr.http.gslb;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ around-closure that runs the advised call body.
 */
public class StartTraceTask extends AroundClosure {

    public StartTraceTask(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        TraceExecutor.startTraceAroundBody((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
