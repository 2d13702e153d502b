/*
 * Keeps a four-slot state array and, when run, calls
 * AuthenticationForwarder.logAuthenticationSucceeded with its contents; the run arguments go
 * unused and null is returned.
 */
package com.xiaomi.jr.guard.fingerprint;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AuthenticationSucceededClosure extends AroundClosure {

    public AuthenticationSucceededClosure(final Object[] state) {
        super(state);
    }

    @Override
    public Object run(final Object[] args) {
        final Object[] state = (Object[])this.state;
        // The forwarder sits at index 0, then String, String[] and JoinPoint; each is cast by
        // position.
        FingerprintAuthenticator.AuthenticationForwarder.logAuthenticationSucceeded((FingerprintAuthenticator.AuthenticationForwarder)state[0], (String)state[1], (String[])state[2], (JoinPoint)state[3]);
        return null;
    }
}
