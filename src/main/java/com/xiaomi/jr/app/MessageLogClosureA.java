package com.xiaomi.jr.app;

import k.b.b.c_2;
import k.b.c.b.a;

public class MessageLogClosureA extends a {
    public MessageLogClosureA(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        Object[] state = this.state;
        MiFiDeeplinkConfig.warnAroundBody((String) state[0], (String[]) state[1], (c_2) state[2]);
        return null;
    }
}
