package com.xiaomi.jr.common.utils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Runs the original call of an around advice with the captured state.
 */
public class ResultCallOne extends AroundClosure {

    public ResultCallOne(Object[] objs) {
        super(objs);
    }

    @Override
    public Object run(Object[] args) {
        // State index 0 holds a boxed boolean that is unboxed here, and index 1 the join point.
        return NetworkUtils.queryIpAddress(Conversions.booleanValue(state[0]), (JoinPoint) state[1]);
    }
}
