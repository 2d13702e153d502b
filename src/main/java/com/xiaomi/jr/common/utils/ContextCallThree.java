package com.xiaomi.jr.common.utils;

import android.content.Context;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs the original call of an around advice with the captured state.
 */
public class ContextCallThree extends AroundClosure {

    public ContextCallThree(Object[] objs) {
        super(objs);
    }

    @Override
    public Object run(Object[] args) {
        // State index 0 must hold the Context and index 1 the join point; the args parameter is
        // ignored.
        return NetworkUtils.queryNetworkClass((Context) state[0], (JoinPoint) state[1]);
    }
}
