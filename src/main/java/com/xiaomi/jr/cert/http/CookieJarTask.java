package com.xiaomi.jr.cert.http;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CookieJarTask extends AroundClosure {
    public CookieJarTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        // Calls the original SessionCookieJar log body with the jar, message, options and join
        // point held in state.
        SessionCookieJar.logAroundBody0((SessionCookieJar) this.state[0], (String) this.state[1], (String[]) this.state[2], (JoinPoint) this.state[3]);
        return null;
    }
}
