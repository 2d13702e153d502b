package com.xiaomi.jr.permission;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Aspect closure that replays PermissionUtils.fourthLogCall with captured message, options and
 * join point.
 */
public class PermissionUtilsFourthLogClosure extends AroundClosure {
    public PermissionUtilsFourthLogClosure(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        Object[] state = this.state;
        // Slots 0 to 2 must stay message, options, join point in that order.
        PermissionUtils.fourthLogCall((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
