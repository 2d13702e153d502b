/*
 * Around-advice closure that, when the aspect proceeds, unpacks its state array and calls
 * WXEntryActivityImpl.logMethodCall.
 */
package com.xiaomi.jr.weixin;

import org.aspectj.lang.JoinPoint;

public class WXEntryClosure extends org.aspectj.runtime.internal.AroundClosure {
    public WXEntryClosure(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        Object[] state = this.state;
        // Indexes and casts must match the array built in onCreate.
        WXEntryActivityImpl.logMethodCall((WXEntryActivityImpl) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
