package com.xiaomi.jr.permission;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Aspect closure that replays PermissionUtils.thirdLogCall with captured message, options and
 * join point.
 */
public class PermissionUtilsThirdLogClosure extends AroundClosure {
    public PermissionUtilsThirdLogClosure(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        Object[] state = this.state;
        // Slots 0 to 2 must stay message, options, join point in that order.
        PermissionUtils.thirdLogCall((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
