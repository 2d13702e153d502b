package com.xiaomi.jr.common.utils;

import android.telephony.TelephonyManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs the original call of an around advice with the captured state.
 */
public class TelephonyManagerCallTwo extends AroundClosure {

    public TelephonyManagerCallTwo(Object[] objs) {
        super(objs);
    }

    @Override
    public Object run(Object[] args) {
        return DeviceInfoUtils.getTelephonyInfo((TelephonyManager) state[0], (JoinPoint) state[1]);
    }
}
