/*
 * Closure whose run passes its state (a string, a string array and the join point, in that order)
 * to EventTracker.trackClick.
 */
package com.xiaomi.jr.stats;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TrackClickInvoker extends AroundClosure {
    @Override
    public Object run(Object[] args) {
        EventTracker.trackClick((String) this.state[0], (String[]) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }

    public TrackClickInvoker(Object[] state) {
        super(state);
    }
}
