/*
 * Static entry point that holds an application context, an optional activity provider and a dialog
 * provider, and turns each request into a PermissionRequest built with them. requestSingle and
 * requestMultiple pass no feature or scene, so no frequency limits apply to them. initialize must
 * run before getContext is relied on, because appContext stays null until then.
 */
package com.xiaomi.jr.permission;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

public class PermissionManager {
    private static Context appContext;
    private static ActivityProvider activityProvider;
    private static PermissionDialogProvider dialogProvider;

    public interface ActivityProvider {
        Activity getActivity();
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Returns the provider's current activity if there is one, and falls back to the application
     * context when no provider is set or it returns null.
     */
    public static Context getContext() {
        ActivityProvider provider = activityProvider;
        if (provider != null) {
            Activity activity = provider.getActivity();
            if (activity != null) {
                return activity;
            }
        }
        return appContext;
    }

    public static void setActivityProvider(ActivityProvider provider) {
        activityProvider = provider;
    }

    public static void setDialogProvider(PermissionDialogProvider permissionDialogProvider) {
        dialogProvider = permissionDialogProvider;
    }

    public static void requestSingle(@NonNull Context context, @NonNull String permission, PermissionRequest.PermissionCallback permissionCallback) {
        requestWithOptions(context, new String[]{permission}, null, null, permissionCallback);
    }

    public static void requestMultiple(@NonNull Context context, @NonNull String[] permissions, PermissionRequest.PermissionCallback permissionCallback) {
        requestWithOptions(context, permissions, null, null, permissionCallback);
    }

    public static void requestWithOptions(@NonNull Context context, @NonNull String[] permissions, String feature, String scene, PermissionRequest.PermissionCallback permissionCallback) {
        // The dialog provider is read when the request is built, so a later setDialogProvider does
        // not affect requests already made.
        PermissionRequest.create(context).setPermissions(permissions).setFeature(feature).setScene(scene).setCallback(permissionCallback).setDialogProvider(dialogProvider).requestPermissions();
    }
}
