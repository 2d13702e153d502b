package com.xiaomi.jr.cert.http;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MessageLogTask extends AroundClosure {
    public MessageLogTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        // Forwards the captured message and options to the original CertHttpUtils log body.
        CertHttpUtils.logAroundBody0((String) this.state[0], (String[]) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
