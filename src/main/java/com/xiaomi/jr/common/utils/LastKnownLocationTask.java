/*
 * Holds a LocationManager, a provider string and a join point as AspectJ closure state; run
 * ignores its own arguments and calls Utils.getLastKnownLocation_aroundBody0 with those three
 * slots in order.
 */
package com.xiaomi.jr.common.utils;

import android.location.LocationManager;

import org.aspectj.runtime.internal.AroundClosure;

// Around-closure that proceeds with the woven getLastKnownLocation body.
public class LastKnownLocationTask extends AroundClosure {
    public LastKnownLocationTask(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return Utils.getLastKnownLocation_aroundBody0((LocationManager) state[0], (String) state[1], (org.aspectj.lang.JoinPoint) state[2]);
    }
}
