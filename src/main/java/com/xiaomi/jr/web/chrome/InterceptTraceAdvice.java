/*
 * An AspectJ around-closure whose run calls ChromeClient.traceAroundBody with the client, message,
 * options and join point held in its state array.
 */
package com.xiaomi.jr.web.chrome;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class InterceptTraceAdvice extends AroundClosure {
    public InterceptTraceAdvice(Object[] u) {
        super(u);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ChromeClient.traceAroundBody((ChromeClient) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
