/*
 * Tells whether runtime permissions are held and which ones the payment flow should ask for. Every
 * checker goes through isPermissionGranted, which treats any permission as granted below Android M
 * (API 23) and otherwise asks the Context. getPayPermissionList chooses between two arrays, both
 * containing the storage permissions, based on isProvidePhoneStatePermission. That method leaves
 * out READ_PHONE_STATE on API levels above 28, and on API 28 when Client reports a UI version code
 * of at least 10. isAllGranted inspects the int results a permission request delivers instead of
 * querying the system.
 */
package com.norlatix.sdk.common.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限判断相关类
 */
public class PermissionUtils {

    private static final String TAG = "PermissionUtils";

    /**
     * Threshold compared with Client.getMiuiUiVersionCode() in isProvidePhoneStatePermission.
     */
    private static final int MIUI_UI_VERSION_CODE = 10;
    /**
     * 包含手机状态所需的权限
     */
    public static final String[] PHONE_STATE_STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * 支付所需的存储权限
     */
    public static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * 支付所需基础权限
     */
    public static final String[] BASIC_PERMISSIONS = new String[]{
            Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * 获取支付所需权限列表
     */
    public static String[] getPayPermissionList() {
        // On API 29 this returns STORAGE_PERMISSIONS (two entries); on API 27 it returns
        // PHONE_STATE_STORAGE_PERMISSIONS, which has three entries and adds READ_PHONE_STATE.
        return isProvidePhoneStatePermission() ? PHONE_STATE_STORAGE_PERMISSIONS
                : STORAGE_PERMISSIONS;
    }

    /**
     * 获取未被授予权限
     */
    public static String[] getUngrantedPermissions(Context context, String... needRequestPermission) {
        // A null varargs array yields null, and so does input in which every permission is already
        // held. Callers must treat null as "nothing to request"; this method never returns an
        // empty array.
        if (null == needRequestPermission) {
            return null;
        }
        List<String> permissions = new ArrayList<>();
        for (String permission : needRequestPermission) {
            if (!isPermissionGranted(context, permission)) {
                permissions.add(permission);
            }
        }
        // Example: passing WRITE and READ when only READ is held returns a one-element array
        // containing WRITE.
        return permissions.size() > 0 ? permissions.toArray(new String[permissions.size()]) : null;
    }

    /**
     * Stops at the first permission not held; an empty argument list returns true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (!isPermissionGranted(context, perm)) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty grantResults array, which a cancelled request can deliver, counts as not granted.
     */
    public static boolean isAllGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int i = 0; i < grantResults.length; i++) {
            // A single entry that is not granted, as in {GRANTED, DENIED}, makes the whole result
            // false.
            if (PackageManager.PERMISSION_GRANTED != grantResults[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Determine if the caller has been granted a particular permission
     *
     * @param permission The name of the permission being checked
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        // Below API 23 permissions are granted at install time, so the check short-circuits and
        // checkSelfPermission is never called there. From API 23 on, only PERMISSION_GRANTED
        // counts as held.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查权限是否都授予了
     */
    public static boolean isPermissionsGranted(Context context, String... permissions) {
        // Same result as hasPermissions: true for an empty list, and false at the first permission
        // not held.
        for (String permission : permissions) {
            if (!isPermissionGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isPhoneStatePermissionGranted(Context context) {
        boolean granted = hasPermissions(context, Manifest.permission.READ_PHONE_STATE);
        Log.d(TAG, "isPhoneStatePermissionGranted: " + granted);
        return granted;
    }

    public static boolean isProvidePhoneStatePermission() {
        boolean provide = true;
        // && binds tighter than ||, so the test reads: API > 28, or (UI code >= 10 and API >= 28).
        // With API 28 and a UI code of 9 both sides are false, so the phone-state permission is
        // still provided.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P || Client.getMiuiUiVersionCode() >= MIUI_UI_VERSION_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            provide = false;
        }
        // sdk版本大于28，或sdk版本为28且miui不小于10时，不提供读取手机状态权限
        Log.d(TAG, "isProvidePhoneStatePermission: " + provide);
        return provide;
    }

}
