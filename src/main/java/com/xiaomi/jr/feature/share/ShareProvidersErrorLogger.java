/*
 * Holds the message, options and JoinPoint of an unreadable providers entry as closure state; run
 * unpacks them in that order and calls ShareController.logProvidersError.
 */
package com.xiaomi.jr.feature.share;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ShareProvidersErrorLogger extends AroundClosure {

    public ShareProvidersErrorLogger(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        {
            ShareController.logProvidersError((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        }
        return null;
    }
}
