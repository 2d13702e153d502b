package com.xiaomi.jr.common.utils;

import android.net.wifi.WifiInfo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs the original call of an around advice with the captured state.
 */
public class WifiInfoCall extends AroundClosure {

    public WifiInfoCall(Object[] objs) {
        super(objs);
    }

    @Override
    public Object run(Object[] args) {
        // State index 0 must hold the WifiInfo target and index 1 the join point; the args
        // parameter is ignored.
        return DeviceInfoUtils.getWifiInfoDetail((WifiInfo) state[0], (JoinPoint) state[1]);
    }
}
