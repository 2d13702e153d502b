package com.syvonix.lib.applet.modules.permission

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager

/**
 * Runs action when the activity holds all the permissions, asking the user for the missing ones
 * first. Refused ones go to fail; when the user also chose not to be asked again,
 * disableAuthorized runs instead.
 */
fun Activity.checkPermissions(
    permissions: Array<String>,
    action: () -> Unit,
    fail: (Array<String>) -> Unit = {},
    disableAuthorized: () -> Unit = {}
) {
    val missing = permissions.filterNot { isPermissionGranted(this, it) }.toTypedArray()
    // Nothing is missing: action runs now, with no fragment and no dialog.
    if (missing.isEmpty()) {
        action()
        return
    }
    val request = PermissionRequestFragment()
    request.permissions = missing
    request.onResult = { grants ->
        val denied = missing.filterIndexed { i, _ -> grants.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
        when {
            denied.isEmpty() -> action()
            // One refused permission with no rationale left takes precedence over fail for all the
            // others.
            denied.any { !shouldShowRequestPermissionRationale(it) } -> disableAuthorized()
            else -> fail(denied.toTypedArray())
        }
    }
    // Allows adding after the state is saved, instead of throwing.
    @Suppress("DEPRECATION")
    fragmentManager.beginTransaction().add(request, "fin_applet_permission_request").commitAllowingStateLoss()
}

/** A view-less fragment that makes one permission request and hands back the result. */
@Suppress("DEPRECATION")
class PermissionRequestFragment : Fragment() {
    internal var permissions: Array<String> = emptyArray()
    internal var onResult: ((IntArray) -> Unit)? = null

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        if (onResult == null) {
            // Made again by the system after a restart: nobody waits for this answer any more.
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            return
        }
        // Asks once per fragment, and only when a caller is waiting.
        requestPermissions(permissions, REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        onResult?.invoke(grantResults)
        // Cleared so that a repeated result can't run the outcome twice.
        onResult = null
        fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    companion object {
        private const val REQUEST_CODE = 0x7a01
    }
}
