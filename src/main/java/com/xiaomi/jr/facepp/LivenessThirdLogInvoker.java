/*
 * Around-advice closure whose run passes its four stored slots (activity, message, options, join
 * point) to LivenessDetectionActivity.logThirdMessage and returns null, ignoring its arguments.
 */
package com.xiaomi.jr.facepp;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LivenessThirdLogInvoker extends AroundClosure {
    public LivenessThirdLogInvoker(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        LivenessDetectionActivity.logThirdMessage((LivenessDetectionActivity) state[0], (String) state[1], (String[]) state[2],
                (JoinPoint) state[3]);
        return null;
    }
}
