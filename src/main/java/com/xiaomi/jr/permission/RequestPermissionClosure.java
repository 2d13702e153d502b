/*
 * AspectJ closure whose run ignores its argument and unpacks its state as message, options and
 * join point for PermissionUtils.logRequestPermission.
 */
package com.xiaomi.jr.permission;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestPermissionClosure extends AroundClosure {
    public RequestPermissionClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        args = (Object[])this.state;
        PermissionUtils.logRequestPermission((String)args[0], (String[])args[1], (JoinPoint)args[2]);
        return null;
    }
}
