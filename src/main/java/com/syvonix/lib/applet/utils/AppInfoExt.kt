package com.syvonix.lib.applet.utils

import android.content.Context
import android.content.pm.PackageManager

/** The host app's label, or null when it can't be read. */
fun Context.getAppName(): String? = try {
    // Any failure reads as null, not an exception.
    applicationInfo.loadLabel(packageManager).toString()
} catch (e: Exception) {
    null
}

/** The host app's versionName. */
fun Context.getAppVersion(): String? = AppUtils.getVersionName(this)

/** The host app's distribution channel (meta-data "CHANNEL"), or null when it has none. */
fun Context.getAppChannel(): String? = try {
    // metaData is null when the app declares none. toString is needed because a numeric value
    // comes back as a number.
    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData?.get("CHANNEL")?.toString()
} catch (e: Exception) {
    null
}
