/*
 * Keeps a four-slot state array and, when run, passes it to FingerprintAuthenticator.logCancel,
 * ignoring the arguments to run and returning null.
 */
package com.xiaomi.jr.guard.fingerprint;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CancelAuthenticationClosure extends AroundClosure {

    public CancelAuthenticationClosure(final Object[] state) {
        super(state);
    }

    @Override
    public Object run(final Object[] args) {
        final Object[] state = (Object[])this.state;
        // Slots are cast by index: authenticator, String, String[], JoinPoint.
        FingerprintAuthenticator.logCancel((FingerprintAuthenticator)state[0], (String)state[1], (String[])state[2], (JoinPoint)state[3]);
        return null;
    }
}
