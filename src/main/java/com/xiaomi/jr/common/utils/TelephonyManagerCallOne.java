package com.xiaomi.jr.common.utils;

import android.telephony.TelephonyManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs the original call of an around advice with the captured state.
 */
public class TelephonyManagerCallOne extends AroundClosure {

    public TelephonyManagerCallOne(Object[] objs) {
        super(objs);
    }

    @Override
    public Object run(Object[] args) {
        // State index 0 must hold the TelephonyManager target and index 1 the join point; the args
        // parameter is ignored.
        return DeviceInfoUtils.getTelephonyDetail((TelephonyManager) state[0], (JoinPoint) state[1]);
    }
}
