package com.xiaomi.jr.weixin;

import org.aspectj.lang.JoinPoint;

public class WXEntryClosure extends org.aspectj.runtime.internal.AroundClosure {
    public WXEntryClosure(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        Object[] objArr2 = this.state;
        // Slot order and types must match the array built in WXEntryActivityImpl.onCreate, or
        // these casts fail.
        WXEntryActivityImpl.logMethodCall((WXEntryActivityImpl) objArr2[0], (String) objArr2[1], (String[]) objArr2[2], (JoinPoint) objArr2[3]);
        return null;
    }
}
