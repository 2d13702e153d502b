package com.xiaomi.jr.app.splash;

import k.b.b.c_2;
import k.b.c.b.a;

/**
 * Closure whose state holds the fragment, message, options and join point, in that order.
 */
public class FragmentLogClosure extends a {
    public FragmentLogClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        // The argument is ignored in favour of the stored state; a different element order fails
        // at the casts.
        Object args[] = (Object[]) this.state;
        SplashFragment.logFragmentDebug((SplashFragment) args[0], (String) args[1], (String[]) args[2], (c_2) args[3]);
        return null;
    }
}
