/*
 * Closure whose run ignores its arguments, casts three state slots (String, String[], JoinPoint)
 * in order, forwards them to InvokeTarget.aroundBody and returns null.
 */
package com.miui.supportlite.invoke;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AspectInvoker extends AroundClosure {
    public AspectInvoker(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] objects) {
        InvokeTarget.aroundBody((String) state[0],
                (String[]) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
