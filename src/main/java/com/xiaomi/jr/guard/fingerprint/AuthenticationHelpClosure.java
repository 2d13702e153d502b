package com.xiaomi.jr.guard.fingerprint;

import k.b.b.c_2;
import k.b.c.b.a;

public class AuthenticationHelpClosure extends a {

    public AuthenticationHelpClosure(final Object[] state) {
        super(state);
    }

    @Override
    public Object run(final Object[] args) {
        final Object[] state = (Object[])this.state;
        FingerprintAuthenticator.AuthenticationForwarder.logAuthenticationHelp((FingerprintAuthenticator.AuthenticationForwarder)state[0], (String)state[1], (String[])state[2], (c_2)state[3]);
        return null;
    }
}
