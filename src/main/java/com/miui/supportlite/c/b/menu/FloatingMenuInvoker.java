/*
 * Closure whose run ignores its arguments, casts five state slots in fixed order, passes them to
 * FloatingMenuTarget.aroundBody and returns null; the state array must match these casts.
 */
package com.miui.supportlite.c.b.menu;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FloatingMenuInvoker extends AroundClosure {
    public FloatingMenuInvoker(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] objects) {
        FloatingMenuTarget.aroundBody((FloatingMenuTarget) state[0],
                (String) state[1],
                (Throwable) state[2],
                (String[]) state[3],
                (JoinPoint) state[4]);
        return null;
    }
}
