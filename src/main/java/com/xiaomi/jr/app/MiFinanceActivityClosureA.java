/*
 * AspectJ around closure whose state holds a MiFinanceActivity, a message, options and a join
 * point, in that order; run casts them and calls MiFinanceActivity.errorLogAroundBody, returning
 * null.
 */
package com.xiaomi.jr.app;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MiFinanceActivityClosureA extends AroundClosure {
    public MiFinanceActivityClosureA(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        Object[] state = this.state;
        MiFinanceActivity.errorLogAroundBody((MiFinanceActivity) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
