package com.xiaomi.jr.permission;

import k.b.b.c_2;
import k.b.c.b.a;

/**
 * Aspect closure that replays reportErrorDetail with captured message, options and join point.
 */
public class ReportErrorDetailClosure extends a {
    public ReportErrorDetailClosure(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        Object[] state = this.state;
        // Slots 0 to 2 must stay message, options, join point in that order.
        PermissionRequest2.reportErrorDetail((String) state[0], (String[]) state[1], (c_2) state[2]);
        return null;
    }
}
