/*
 * Builds the runtime permission list for the current API level and hands it to PermissionManager;
 * checkPermissions reduces the granted or denied callback to one boolean.
 */
package com.norlatix.codepay.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.common.utils.AppInfoUtils2;
import com.xiaomi.jr.permission.PermissionManager;
import com.xiaomi.jr.permission.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    public interface ResultCallback {
        void onResult(boolean result);
    }

    public static void checkPermissions(Activity activity, ResultCallback callback) {
        requestPermissionWithResult(activity, callback);
    }

    private static void requestPermissionWithResult(Context context, ResultCallback callback) {
        requestPermissions(context, new PermissionRequest.PermissionCallback() {
            @Override
            public void onGranted() {
                callback.onResult(true);
            }

            @Override
            public void onDenied(String[] noPermissions) {
                // The list of refused permissions is discarded; refusing even one yields false.
                callback.onResult(false);
            }
        });
    }

    public static void requestPermissions(Context context, PermissionRequest.PermissionCallback permissionCallback) {
        List<String> toApplys = new ArrayList<>();

        // GET_ACCOUNTS is asked only on API 23 to 25, and only by a non-system app with no
        // logged-in account.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (!AppInfoUtils2.isSystemApp(context) && !AccountManager2.getInstance().isLogin()) {
                toApplys.add(Manifest.permission.GET_ACCOUNTS);
            }
        }
        // READ_PHONE_STATE is asked below API 29. For example, a non-system, logged-out app on API
        // 24 requests both, while on API 27 it requests only this one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            toApplys.add(Manifest.permission.READ_PHONE_STATE);
        }

        // On API 29 and above for a system or logged-in app the list is empty; the outcome then
        // rests on how PermissionManager treats an empty request.
        PermissionManager.requestMultiple(context, toApplys.toArray(new String[toApplys.size()]), permissionCallback);
    }
}
