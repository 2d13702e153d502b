package com.xiaomi.jr.weixin;

import k.b.b.c_2;

public class WXEntryClosure extends k.b.c.b.a {
    public WXEntryClosure(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        Object[] objArr2 = this.state;
        // Slot order and types must match the array built in WXEntryActivityImpl.onCreate, or
        // these casts fail.
        WXEntryActivityImpl.logMethodCall((WXEntryActivityImpl) objArr2[0], (String) objArr2[1], (String[]) objArr2[2], (c_2) objArr2[3]);
        return null;
    }
}
