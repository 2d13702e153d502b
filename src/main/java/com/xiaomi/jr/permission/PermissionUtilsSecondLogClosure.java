package com.xiaomi.jr.permission;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Aspect closure that replays PermissionUtils.secondLogCall with captured message, options and
 * join point.
 */
public class PermissionUtilsSecondLogClosure extends AroundClosure {
    public PermissionUtilsSecondLogClosure(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        Object[] state = this.state;
        // Slots 0 to 2 must stay message, options, join point in that order.
        PermissionUtils.secondLogCall((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
