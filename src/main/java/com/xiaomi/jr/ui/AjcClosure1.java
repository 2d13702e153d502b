/*
 * AspectJ around-advice closure whose run forwards the state captured at construction to
 * TitleHelper.aroundBody0.
 */
package com.xiaomi.jr.ui;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AjcClosure1 extends AroundClosure {
    public AjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        // Reads this.state, not run's argument; the slots must be String, String array, JoinPoint.
        Object[] params = this.state;
        TitleHelper.aroundBody0((String) params[0],
                (String[]) params[1], (JoinPoint) params[2]);
        return null;
    }
}
