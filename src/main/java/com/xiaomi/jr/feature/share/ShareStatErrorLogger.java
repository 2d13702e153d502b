/*
 * Holds the message, options and JoinPoint of a failed share-report parse as closure state; run
 * unpacks them in that order and calls ShareController.logStatError.
 */
package com.xiaomi.jr.feature.share;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ShareStatErrorLogger extends AroundClosure {

    public ShareStatErrorLogger(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        {
            ShareController.logStatError((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        }
        return null;
    }
}
