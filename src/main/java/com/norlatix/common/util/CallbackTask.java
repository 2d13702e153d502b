/*
 * Wraps a UrlUtils.logMessage call in an AspectJ AroundClosure, so running the closure logs from
 * its captured state and yields null.
 */
package com.norlatix.common.util;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CallbackTask extends AroundClosure {
    public CallbackTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // The state array must hold a String, a String array and a JoinPoint, in that order, or
        // the casts throw ClassCastException.
        UrlUtils.logMessage((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
