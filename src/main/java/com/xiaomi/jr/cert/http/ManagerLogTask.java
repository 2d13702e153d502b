package com.xiaomi.jr.cert.http;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ManagerLogTask extends AroundClosure {
    public ManagerLogTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        // Forwards the captured message and options to the original MifiLog call.
        CertHttpManager.logAroundBody0((String) this.state[0], (String[]) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
