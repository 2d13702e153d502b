/*
 * Keeps a four-slot state array and, when run, forwards it to CancelListener.logCancelReceived;
 * run ignores its arguments and always returns null.
 */
package com.xiaomi.jr.guard.fingerprint;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CancelReceivedClosure extends AroundClosure {

    public CancelReceivedClosure(final Object[] state) {
        super(state);
    }

    @Override
    public Object run(final Object[] args) {
        final Object[] state = (Object[])this.state;
        // Index 0 must be the listener, then String, String[] and JoinPoint, or the cast fails.
        FingerprintAuthenticator.CancelListener.logCancelReceived((FingerprintAuthenticator.CancelListener)state[0], (String)state[1], (String[])state[2], (JoinPoint)state[3]);
        return null;
    }
}
