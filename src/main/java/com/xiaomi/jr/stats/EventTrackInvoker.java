/*
 * Closure whose run passes its state (a string, a string array and the join point, in that order)
 * to EventTracker.trackEvent.
 */
package com.xiaomi.jr.stats;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EventTrackInvoker extends AroundClosure {
    @Override
    public Object run(Object[] args) {
        EventTracker.trackEvent((String) this.state[0], (String[]) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }

    public EventTrackInvoker(Object[] state) {
        super(state);
    }
}
