package com.xiaomi.jr.app.splash;

import k.b.b.c_2;
import k.b.c.b.a;

/**
 * Closure whose state holds the message, options and join point, in that order.
 */
public class LottieFailureLogClosure extends a {
    public LottieFailureLogClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        // The stored state is read, not the argument; the casts require the array order message,
        // options, join point.
        Object args[] = (Object[]) this.state;
        SplashFragment.logDebug((String) args[0], (String[]) args[1], (c_2) args[2]);
        return null;
    }
}
