package com.jalvirex.framework.support.grand;

/**
 * @pulic class ：Permissions
 * @description ：权限申请
 */
@Deprecated
public enum Permissions {
    /**
     * Result of a permission lookup. The whole type is deprecated.
     */
    GRANTED, //授权
    DENIED, //拒绝
    NOT_FOUND // 没有找到
}
