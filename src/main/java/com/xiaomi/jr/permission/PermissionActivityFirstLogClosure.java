/*
 * Carries a PermissionActivity instance, message, options and join point as state indices 0 to 3;
 * run casts them back in that order, calls PermissionActivity.logRequestCall and returns null.
 */
package com.xiaomi.jr.permission;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PermissionActivityFirstLogClosure extends AroundClosure {
    public PermissionActivityFirstLogClosure(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        Object[] state = this.state;
        PermissionActivity.logRequestCall((PermissionActivity) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
