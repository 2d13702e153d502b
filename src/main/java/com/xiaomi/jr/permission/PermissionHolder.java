/*
 * Holds the array passed to its constructor as it is; PermissionAspect reads the field directly.
 */
package com.xiaomi.jr.permission;

/**
 * 作为被 @NeedPermission 注解方法的参数，携带额外需要申请的权限
 */
public class PermissionHolder {

    String[] permissions;

    public PermissionHolder(String[] permissions){
        this.permissions = permissions;
    }
}
