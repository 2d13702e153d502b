/*
 * AspectJ around-closure that unpacks its captured state array (fragment, message, options, join
 * point) and passes it to SplashFragment.logFragmentDebug, returning null.
 */
package com.xiaomi.jr.app.splash;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FragmentLogClosure extends AroundClosure {
    public FragmentLogClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        Object args[] = (Object[]) this.state;
        SplashFragment.logFragmentDebug((SplashFragment) args[0], (String) args[1], (String[]) args[2], (JoinPoint) args[3]);
        return null;
    }
}
