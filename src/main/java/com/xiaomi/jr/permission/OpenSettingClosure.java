/*
 * AspectJ closure whose run ignores its argument and unpacks its state as message, options and
 * join point for PermissionUtils.logOpenSetting.
 */
package com.xiaomi.jr.permission;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OpenSettingClosure extends AroundClosure {
    public OpenSettingClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        args = (Object[])this.state;
        PermissionUtils.logOpenSetting((String)args[0], (String[])args[1], (JoinPoint)args[2]);
        return null;
    }
}
