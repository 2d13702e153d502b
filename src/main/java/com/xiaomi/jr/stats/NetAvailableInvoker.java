/*
 * Closure whose run unboxes its state (URL, four ints, exception tag, long duration and join
 * point, in that order) and passes the values to MiStatSdk.trackNetAvailableInternal.
 */
package com.xiaomi.jr.stats;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class NetAvailableInvoker extends AroundClosure {
    @Override
    public Object run(Object[] args) {
        MiStatSdk.trackNetAvailableInternal((String) this.state[0], Conversions.intValue(this.state[1]), Conversions.intValue(this.state[2]), Conversions.intValue(this.state[3]), Conversions.intValue(this.state[4]), (String) this.state[5], Conversions.longValue(this.state[6]), (JoinPoint) this.state[7]);
        return null;
    }

    public NetAvailableInvoker(Object[] state) {
        super(state);
    }
}
