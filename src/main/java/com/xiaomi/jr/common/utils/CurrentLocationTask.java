/*
 * Stores a Context at index 0 and a join point at index 1 as AspectJ closure state; run ignores
 * its own arguments and returns whatever Utils.getLocation_aroundBody4 yields for those two.
 */
package com.xiaomi.jr.common.utils;

import android.content.Context;

import org.aspectj.runtime.internal.AroundClosure;

// Around-closure that proceeds with the woven getLocation body.
public class CurrentLocationTask extends AroundClosure {
    public CurrentLocationTask(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return Utils.getLocation_aroundBody4((Context) state[0], (org.aspectj.lang.JoinPoint) state[1]);
    }
}
