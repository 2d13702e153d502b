/*
 * AspectJ closure whose run ignores its argument and unpacks its state as message, options and
 * join point for PermissionLogger.logShowDenied.
 */
package com.xiaomi.jr.permission;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ShowDeniedClosure extends AroundClosure {
    public ShowDeniedClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        args = (Object[])this.state;
        PermissionLogger.logShowDenied((String)args[0], (String[])args[1], (JoinPoint)args[2]);
        return null;
    }
}
