package com.norlatix.common.util;

import k.b.b.c_2;
import k.b.c.b.a;

public class BackgroundTask extends a {
    public BackgroundTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] paramArray) {
        // state must hold a String, a String array and a c_2, in that order, or the casts throw.
        MiuiUtils.logMifi((String) this.state[0], (String[]) this.state[1], (c_2) this.state[2]);
        return null;
    }
}
