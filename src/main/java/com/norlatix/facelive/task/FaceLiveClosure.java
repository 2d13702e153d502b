/*
 * Holds the arguments of an intercepted SensorManager call and, when the around advice proceeds,
 * unpacks them from the state array and runs DeviceHelper's original call body with them.
 */
package com.norlatix.facelive.task;

import android.hardware.SensorManager;

// Around closure that runs the woven SensorManager call of DeviceHelper.
public class FaceLiveClosure extends org.aspectj.runtime.internal.AroundClosure {
    public FaceLiveClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] ajc$state) {
        Object[] ajc$this_state = this.state;
        // The state array must hold, in this order, the helper, the manager, a boxed int unwrapped
        // through Conversions, and the join point; any other order fails the casts.
        return DeviceHelper.sensorCallAroundBody((DeviceHelper) ajc$this_state[0], (SensorManager) ajc$this_state[1], org.aspectj.runtime.internal.Conversions.intValue(ajc$this_state[2]), (org.aspectj.lang.JoinPoint) ajc$this_state[3]);
    }
}
