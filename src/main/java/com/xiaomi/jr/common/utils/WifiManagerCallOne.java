package com.xiaomi.jr.common.utils;

import android.net.wifi.WifiManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs the original call of an around advice with the captured state.
 */
public class WifiManagerCallOne extends AroundClosure {

    public WifiManagerCallOne(Object[] objs) {
        super(objs);
    }

    @Override
    public Object run(Object[] args) {
        // The state array is packed by the advice in this order: index 0 is the WifiManager
        // target, index 1 the join point. The args parameter is ignored.
        return DeviceInfoUtils.getWifiManagerInfo((WifiManager) state[0], (JoinPoint) state[1]);
    }
}
