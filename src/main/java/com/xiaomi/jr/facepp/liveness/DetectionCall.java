/*
 * Wraps an EmbeddedDetection logging call as an around closure whose run replays it from the
 * captured state array.
 */
package com.xiaomi.jr.facepp.liveness;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Closure that runs the advised call on behalf of EmbeddedDetection
public class DetectionCall extends AroundClosure {
    public DetectionCall(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // State must hold, in order, the instance, message, options and join point; args is
        // ignored.
        EmbeddedDetection.logMessageBody((EmbeddedDetection) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
