package com.android.thinkive.framework.grand;

/**
 * Old-package result enum; reordering the constants changes their ordinal values.
 */
@Deprecated
public enum Permissions {
    GRANTED,//成功
    DENIED,//失败
    NOT_FOUND   //权限框架没有找到
}
