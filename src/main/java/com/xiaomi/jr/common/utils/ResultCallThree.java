package com.xiaomi.jr.common.utils;

import android.content.Context;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Runs the original call of an around advice with the captured state.
 */
public class ResultCallThree extends AroundClosure {

    public ResultCallThree(Object[] objs) {
        super(objs);
    }

    @Override
    public Object run(Object[] args) {
        // State index 0 must hold the Context and index 1 the join point; the boolean result is
        // boxed for run.
        return Conversions.booleanObject(NetworkUtils.queryWifiOr3G((Context) state[0], (JoinPoint) state[1]));
    }
}
