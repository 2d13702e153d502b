package com.xiaomi.jr.permission;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Aspect closure that replays the first PermissionHelper log call from its captured state: helper,
 * message, options, join point.
 */
public class PermissionHelperFirstLogClosure extends AroundClosure {
    public PermissionHelperFirstLogClosure(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        Object[] state = this.state;
        // State order must match the array built at the call site; a mismatch fails the casts at
        // runtime.
        PermissionUtils.PermissionHelper.firstLogCall((PermissionUtils.PermissionHelper) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
