/*
 * AspectJ around-closure whose run ignores its argument and passes the captured message, options
 * and join point to SplashFragment.logDebug.
 */
package com.xiaomi.jr.app.splash;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LottieFailureLogClosure extends AroundClosure {
    public LottieFailureLogClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        Object args[] = (Object[]) this.state;
        SplashFragment.logDebug((String) args[0], (String[]) args[1], (JoinPoint) args[2]);
        return null;
    }
}
