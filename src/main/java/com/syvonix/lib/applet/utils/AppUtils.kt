package com.syvonix.lib.applet.utils

import android.content.Context

/** Facts about the host app itself. */
object AppUtils {
    /** The host's versionName, or "" when the package can't be read. */
    @JvmStatic
    fun getVersionName(context: Context): String = try {
        // versionName is null when the manifest sets none; that and any failure both give "".
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }
}
