package com.xiaomi.jr.app;

import k.b.b.c_2;
import k.b.c.b.a;

public class MessageLogClosureB extends a {
    public MessageLogClosureB(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        Object[] state = this.state;
        MiFiDeeplinkConfig.errorAroundBody((String) state[0], (String[]) state[1], (c_2) state[2]);
        return null;
    }
}
