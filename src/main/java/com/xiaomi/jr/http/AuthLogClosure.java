/*
 * Around-advice closure that casts its four state slots and passes them to
 * LoginAuthenticator.logAroundBody; the run argument is ignored and null is returned.
 */
package com.xiaomi.jr.http;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AuthLogClosure extends AroundClosure {

    public AuthLogClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] t) {
        Object[] state = this.state;
        LoginAuthenticator.logAroundBody((LoginAuthenticator) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
