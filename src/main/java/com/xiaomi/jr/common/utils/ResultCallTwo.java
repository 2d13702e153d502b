package com.xiaomi.jr.common.utils;

import android.content.Context;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Runs the original call of an around advice with the captured state.
 */
public class ResultCallTwo extends AroundClosure {

    public ResultCallTwo(Object[] objs) {
        super(objs);
    }

    @Override
    public Object run(Object[] args) {
        // The boolean result is boxed because run must return an Object.
        return Conversions.booleanObject(NetworkUtils.queryWifiConnected((Context) state[0], (JoinPoint) state[1]));
    }
}
