package com.norlatix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * Get permanently denied permissions for user
     * Note: Permissions denied with "never ask again" won't request again and
     * won't show any dialog. So you may want to show a rationale or enter to
     * settings to let user grant your permissions
     */
    public static List<String> getPermanentlyDeniedPermissions(Activity activity,
            String... permissions) {
        List<String> permanentlyDeniedPermission = new ArrayList<>();
        if (permissions == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return permanentlyDeniedPermission;
        }

        for (String p : permissions) {
            if (isPermanentlyDenied(activity, p)) {
                permanentlyDeniedPermission.add(p);
            }
        }
        return permanentlyDeniedPermission;
    }

    /**
     * Get ungranted permissions from all permissions
     *
     * @return permission array to be requested; null if all permissions granted
     */
    public static String[] getUngrantedPermissions(Context context, String... permissions) {
        if (permissions == null) {
            return null;
        }

        List<String> ungrantedPermission = new ArrayList<>();
        for (String p : permissions) {
            if (!isPermissionGranted(context, p)) {
                ungrantedPermission.add(p);
            }
        }
        return ungrantedPermission.size() > 0
                ? ungrantedPermission.toArray(new String[ungrantedPermission.size()]) : null;
    }

    public static boolean isAllGranted(int[] grantResults) {
        boolean allGranted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        return allGranted;
    }

    /**
     * True if the permission is not granted and no rationale should be shown,
     * i.e. the user chose not to be asked again.
     */
    public static boolean isPermanentlyDenied(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !isPermissionGranted(activity, permission)
                && !activity.shouldShowRequestPermissionRationale(permission);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(),
                android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionsGranted(Context context, String... permissions) {
        boolean granted = false;
        for (String p : permissions) {
            if (!isPermissionGranted(context, p)) {
                return granted;
            }
        }

        granted = true;
        return granted;
    }
}
