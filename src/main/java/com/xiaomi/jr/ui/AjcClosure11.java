/*
 * AspectJ around-advice closure whose run forwards its constructor state to
 * TitleHelper.aroundBody10.
 */
package com.xiaomi.jr.ui;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AjcClosure11 extends AroundClosure {
    public AjcClosure11(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        // Ignores run's argument; the casts need slot order String, String array, JoinPoint.
        Object[] params = this.state;
        TitleHelper.aroundBody10((String) params[0],
                (String[]) params[1], (JoinPoint) params[2]);
        return null;
    }
}
