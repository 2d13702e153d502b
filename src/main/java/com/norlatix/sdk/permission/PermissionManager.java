package com.norlatix.sdk.permission;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the app holds a runtime permission.
 */
public final class PermissionManager {
    private PermissionManager() {
    }

    public static boolean checkPermission(Context context, String permission) {
        // Only PERMISSION_GRANTED counts; any other result gives false.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
