/*
 * Around-advice closure whose run passes its four stored slots (activity, message, options, join
 * point) to LivenessDetectionActivity.logFourthMessage and returns null, ignoring its arguments.
 */
package com.xiaomi.jr.facepp;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LivenessFourthLogInvoker extends AroundClosure {
    public LivenessFourthLogInvoker(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        LivenessDetectionActivity.logFourthMessage((LivenessDetectionActivity) state[0], (String) state[1], (String[]) state[2],
                (JoinPoint) state[3]);
        return null;
    }
}
