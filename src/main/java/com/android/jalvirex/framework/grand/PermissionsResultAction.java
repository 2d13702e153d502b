package com.android.jalvirex.framework.grand;

/**
 * 权限申请结果：全部授予时 onGranted，任一被拒时 onDenied(该权限)
 */
public abstract class PermissionsResultAction {
    /**
     * At most one of the two calls is made per request.
     */
    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
