/*
 * Around-advice closure that casts its four state slots to LoginAuthenticator, Route, Response and
 * JoinPoint and returns whatever LoginAuthenticator.authenticateAroundBody returns; the slot order
 * must match those casts.
 */
package com.xiaomi.jr.http;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

import okhttp3.Response;
import okhttp3.Route;

public class AuthenticateClosure extends AroundClosure {

    public AuthenticateClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] t) {
        Object[] state = this.state;
        return LoginAuthenticator.authenticateAroundBody((LoginAuthenticator) state[0],
                (Route) state[1], (Response) state[2], (JoinPoint) state[3]);

    }
}
