/*
 * AspectJ around-closure that unpacks its stored authenticator, route, response and join point by
 * position and returns the result of ServiceTokenAuthenticator.authenticateAroundBody0, a retry
 * request or null.
 */
package com.xiaomi.jr.cert.http;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import okhttp3.Response;
import okhttp3.Route;

public class AuthenticateTask extends AroundClosure {
    public AuthenticateTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        return ServiceTokenAuthenticator.authenticateAroundBody0((ServiceTokenAuthenticator) this.state[0], (Route) this.state[1], (Response) this.state[2], (JoinPoint) this.state[3]);
    }
}
