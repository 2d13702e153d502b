/*
 * Holds a four-slot state array and, when run, passes it to UserPresentReceiver.logSettings,
 * ignoring the run arguments and returning null.
 */
package com.xiaomi.jr.guard;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GuardSettingsClosure extends AroundClosure {

    public GuardSettingsClosure(final Object[] state) {
        super(state);
    }

    @Override
    public Object run(final Object[] args) {
        final Object[] state = (Object[])this.state;
        // Index 0 must be the receiver, then String, String[] and JoinPoint.
        UserPresentReceiver.logSettings((UserPresentReceiver)state[0], (String)state[1], (String[])state[2], (JoinPoint)state[3]);
        return null;
    }
}
