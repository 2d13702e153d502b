package com.syvonix.lib.applet.modules.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Whether the app holds the given manifest permission now. */
fun isPermissionGranted(context: Context, permission: String): Boolean =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

/**
 * checkPermissions with the outcome names the camera and video APIs use. onRationale, when given,
 * runs first if the user refused one of the permissions before (Android's rationale case).
 */
fun android.app.Activity.checkPermissions(
    permissions: Array<String>,
    allGranted: () -> Unit,
    onRationale: (() -> Unit)? = null,
    someDenied: (Array<String>) -> Unit = {},
    permissionDisabled: () -> Unit = {}
) {
    // True only for a permission the user refused without choosing not to be asked again.
    if (onRationale != null && permissions.any { shouldShowRequestPermissionRationale(it) }) {
        // Does not wait: the request below follows at once.
        onRationale()
    }
    checkPermissions(permissions, action = allGranted, fail = someDenied, disableAuthorized = permissionDisabled)
}
