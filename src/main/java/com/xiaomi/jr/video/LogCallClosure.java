/*
 * AspectJ around-closure that unpacks its captured state array (callback, string, throwable,
 * string array, join point) and forwards it to VideoLikeCallback.logError, returning null.
 */
package com.xiaomi.jr.video;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LogCallClosure extends AroundClosure {
    public LogCallClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        final Object[] state = this.state;
        VideoLikeCallback.logError((VideoLikeCallback) state[0], (String) state[1], (Throwable) state[2], (String[]) state[3],
                (JoinPoint) state[4]);
        return null;
    }
}
