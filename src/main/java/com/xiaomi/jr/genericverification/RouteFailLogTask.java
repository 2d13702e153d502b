/*
 * Defers GenericVerificationAdapter.logRouteFailure as an AspectJ AroundClosure whose state array
 * holds the call's arguments.
 */
package com.xiaomi.jr.genericverification;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// aspectj
public class RouteFailLogTask extends AroundClosure {
    public RouteFailLogTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state slots must be adapter, String, String[], JoinPoint in that order, or these
        // casts throw.
        GenericVerificationAdapter.logRouteFailure((GenericVerificationAdapter) state[0], (java.lang.String) state[1], (java.lang.String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
