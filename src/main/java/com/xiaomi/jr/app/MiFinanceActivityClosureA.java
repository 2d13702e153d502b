package com.xiaomi.jr.app;

import k.b.b.c_2;
import k.b.c.b.a;

public class MiFinanceActivityClosureA extends a {
    public MiFinanceActivityClosureA(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        Object[] state = this.state;
        MiFinanceActivity.errorLogAroundBody((MiFinanceActivity) state[0], (String) state[1], (String[]) state[2], (c_2) state[3]);
        return null;
    }
}
