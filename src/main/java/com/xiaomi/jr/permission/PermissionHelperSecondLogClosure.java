package com.xiaomi.jr.permission;

import k.b.b.c_2;
import k.b.c.b.a;

/**
 * Aspect closure that replays the second PermissionHelper log call from its captured state:
 * helper, message, options, join point.
 */
public class PermissionHelperSecondLogClosure extends a {
    public PermissionHelperSecondLogClosure(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        Object[] state = this.state;
        // State order must match the array built at the call site; a mismatch fails the casts at
        // runtime.
        PermissionUtils2.PermissionHelper.secondLogCall((PermissionUtils2.PermissionHelper) state[0], (String) state[1], (String[]) state[2], (c_2) state[3]);
        return null;
    }
}
