package com.xiaomi.jr.permission;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Aspect closure that replays PermissionUtils.fifthLogCall with captured message, options and
 * join point.
 */
public class PermissionUtilsFifthLogClosure extends AroundClosure {
    public PermissionUtilsFifthLogClosure(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        Object[] state = this.state;
        // Slots 0 to 2 must stay message, options, join point in that order.
        PermissionUtils.fifthLogCall((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
