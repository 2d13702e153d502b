/*
 * AspectJ around-advice closure whose run forwards its constructor state to
 * TitleHelper.aroundBody12.
 */
package com.xiaomi.jr.ui;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AjcClosure13 extends AroundClosure {
    public AjcClosure13(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        // Ignores run's argument; a slot of the wrong type throws ClassCastException.
        Object[] params = this.state;
        TitleHelper.aroundBody12((String) params[0],
                (String[]) params[1], (JoinPoint) params[2]);
        return null;
    }
}
