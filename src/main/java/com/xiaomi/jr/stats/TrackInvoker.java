/*
 * Closure whose run passes its state (event group, event name, parameter map and join point, in
 * that order) to MiStatSdk.trackEventInternal.
 */
package com.xiaomi.jr.stats;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TrackInvoker extends AroundClosure {
    @Override
    public Object run(Object[] args) {
        MiStatSdk.trackEventInternal((String) this.state[0], (String) this.state[1], (Map) this.state[2], (JoinPoint) this.state[3]);
        return null;
    }

    public TrackInvoker(Object[] state) {
        super(state);
    }
}
