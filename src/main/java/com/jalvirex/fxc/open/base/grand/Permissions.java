package com.jalvirex.fxc.open.base.grand;

/**
 * 权限请求状态的枚举类
 */

enum Permissions {
    /**
     * 权限通过
     */
    GRANTED,
    /**
     * 权限禁止
     */
    DENIED,
    /**
     * 权限未找到
     */
    NOT_FOUND

}
