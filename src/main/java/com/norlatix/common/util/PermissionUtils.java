/*
 * Permission groups and checks for runtime permissions. isPermissionGranted is the single check
 * the other helpers build on, each call logging its result. isAllGranted stops at the first
 * permission that is not granted, and getDeniedPermissions collects every one that is not.
 * allGranted and getPermanentlyDeniedPermissions read the outcome of a request.
 * shouldProvidePhoneState decides from the SDK level and MiuiUtils' version data whether phone
 * state is asked for.
 */
package com.norlatix.common.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    private static final String TAG = "PermissionUtils";

    /**
     * A shared zero-length array for callers that need to pass no permissions.
     */
    public static final String[] NO_PERMISSIONS = new String[0];

    public static final String[] CAMERA_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA
    };

    public static final String[] CONTACTS_PERMISSIONS = new String[]{
            Manifest.permission.READ_CONTACTS
    };

    public static final String[] PHONE_STATE_PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE
    };

    public static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static final String[] CAMERA_STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static final String[] PHONE_STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static final String[] PHONE_LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private PermissionUtils() {
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        boolean isPermissionGranted = ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
        Log.d(TAG, "isPermissionGranted: " + permission + ":" + isPermissionGranted);
        return isPermissionGranted;
    }

    public static boolean isPhoneStateGranted(Context context) {
        boolean isPermissionGranted = isAllGranted(context,
                Manifest.permission.READ_PHONE_STATE);
        Log.d(TAG, "isPhoneStatePermissionGranted: " + isPermissionGranted);
        return isPermissionGranted;
    }

    public static boolean isLocationGranted(Context context) {
        boolean isPermissionGranted = isAllGranted(context,
                LOCATION_PERMISSIONS);
        Log.d(TAG, "isLocationPermissionGranted: " + isPermissionGranted);
        return isPermissionGranted;
    }

    public static boolean isAllGranted(Context context, String... permissions) {
        // Below M permissions are granted at install time, so true is returned without checking;
        // an empty permission list also yields true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (!isPermissionGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean shouldProvidePhoneState() {
        // False on any SDK level above P. At P itself the outcome depends on MiuiUtils: with a
        // version code of 11 every inner clause is false, so the result is false. With a version
        // code of 9, or when isMiui is false, the result is true.
        boolean isProvidePhoneState = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
                && (!MiuiUtils.isMiui()
                || MiuiUtils.getVersionCode() < 10
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.P);
        Log.d(TAG, "isProvidePhoneStatePermission: " + isProvidePhoneState);
        return isProvidePhoneState;
    }

    /**
     * Unlike isAllGranted there is no SDK-level shortcut, and null comes back both for null input
     * and when nothing is denied, never an empty array.
     */
    public static String[] getDeniedPermissions(Context context, String... permissions) {
        if (permissions == null) {
            return null;
        }
        ArrayList<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!isPermissionGranted(context, permission)) {
                deniedPermissions.add(permission);
            }
        }
        if (!deniedPermissions.isEmpty()) {
            return deniedPermissions.toArray(new String[deniedPermissions.size()]);
        }
        return null;
    }

    /**
     * An empty result array counts as not granted, for example when a request was cancelled.
     */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static List<String> getPermanentlyDeniedPermissions(Activity activity,
            String... permissions) {
        List<String> deniedList = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                // shouldShowRequestPermissionRationale also returns false for a permission never
                // requested, so this list only reflects permanent denial when called after a
                // request was denied.
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    deniedList.add(permission);
                }
            }
        }
        return deniedList;
    }

}
