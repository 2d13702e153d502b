package com.xiaomi.jr.common.utils;

import android.content.Context;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs the original call of an around advice with the captured state.
 */
public class ContextCallOne extends AroundClosure {

    public ContextCallOne(Object[] objs) {
        super(objs);
    }

    @Override
    public Object run(Object[] args) throws Throwable {
        // State index 0 must hold the Context and index 1 the join point; unlike the sibling
        // closures this run may throw.
        return DeviceInfoUtils.getContextInfo((Context) state[0], (JoinPoint) state[1]);
    }
}
