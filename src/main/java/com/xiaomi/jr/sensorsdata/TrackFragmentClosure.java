/*
 * Closure that SensorsDataImpl.trackFragment passes to the aspect. run reads the fragment from
 * state[0] and the join point from state[1], then calls trackFragmentInternal; its own parameters
 * argument is not used.
 */
package com.xiaomi.jr.sensorsdata;

import androidx.fragment.app.Fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TrackFragmentClosure extends AroundClosure {
    public TrackFragmentClosure(Object[] parameters) {
        super(parameters);
    }

    @Override
    public Object run(Object[] parameters) {
        Object[] state = this.state;
        Fragment appFragment = (Fragment)state[0];
        JoinPoint jp = (JoinPoint)state[1];
        SensorsDataImpl.trackFragmentInternal(appFragment, jp);
        return null;
    }
}
