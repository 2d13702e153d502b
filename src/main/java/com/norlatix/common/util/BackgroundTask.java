package com.norlatix.common.util;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundTask extends AroundClosure {
    public BackgroundTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] paramArray) {
        // state must hold a String, a String array and a JoinPoint, in that order, or the casts throw.
        MiuiUtils.logMifi((String) this.state[0], (String[]) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
