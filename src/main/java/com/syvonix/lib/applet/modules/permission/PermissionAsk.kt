package com.syvonix.lib.applet.modules.permission

import android.app.Activity

/**
 * Asks for permissions in the chained form the media APIs use:
 * askForPermissions(activity, ...).onGranted { }.onDenied { refused -> }.onDisallowByApplet { }.go()
 */
fun askForPermissions(activity: Activity, vararg permissions: String): PermissionAsk =
    PermissionAsk(activity, arrayOf(*permissions))

/** checkPermissions with the media APIs' names for its outcomes. */
fun checkPermissions(
    activity: Activity,
    permissions: Array<String>,
    onGranted: () -> Unit,
    onDenied: (Array<String>) -> Unit = {},
    onDisallowByApplet: () -> Unit = {}
) = activity.checkPermissions(permissions, onGranted, onDenied, onDisallowByApplet)

/**
 * Outcomes left unset stay no-ops, and nothing is asked until go.
 */
class PermissionAsk(private val activity: Activity, private val permissions: Array<String>) {
    private var granted: () -> Unit = {}
    private var denied: (Array<String>) -> Unit = {}
    private var disallowed: () -> Unit = {}

    fun onGranted(action: () -> Unit) = apply { granted = action }

    fun onDenied(action: (Array<String>) -> Unit) = apply { denied = action }

    fun onDisallowByApplet(action: () -> Unit) = apply { disallowed = action }

    // The arguments are positional and must stay in the order action, fail, disableAuthorized.
    fun go() = activity.checkPermissions(permissions, granted, denied, disallowed)
}
