/*
 * Method annotation kept at runtime; PermissionAspect reads its value as the permissions to
 * request before the call proceeds.
 */
package com.xiaomi.jr.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 申请权限的注解
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NeedPermission {
    String[] value();
}
