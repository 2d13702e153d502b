/*
 * Same closure shape as LastKnownLocationTask, but run proceeds into
 * Utils.getLastKnownLocation_aroundBody2; state must hold the LocationManager, the provider string
 * and the join point at indexes 0 to 2.
 */
package com.xiaomi.jr.common.utils;

import android.location.LocationManager;

import org.aspectj.runtime.internal.AroundClosure;

// Around-closure that proceeds with the second woven getLastKnownLocation body.
public class LastKnownLocationFallbackTask extends AroundClosure {
    public LastKnownLocationFallbackTask(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return Utils.getLastKnownLocation_aroundBody2((LocationManager) state[0], (String) state[1], (org.aspectj.lang.JoinPoint) state[2]);
    }
}
