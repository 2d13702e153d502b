package com.xiaomi.jr.scaffold.helpers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class NativeTask extends AroundClosure {
    public NativeTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // runs the advised call with its captured arguments and join point
        Object[] state = this.state;
        // The state layout is fixed: a String, then a String array, then the join point.
        AspectTarget.invoke_aroundBody0((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
