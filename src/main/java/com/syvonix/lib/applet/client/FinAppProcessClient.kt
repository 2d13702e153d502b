package com.syvonix.lib.applet.client

import android.app.Activity
import android.app.Application
import android.os.Build

/**
 * The engine's side in an applet process: whether this process is one, and the applet activity
 * that runs in it (set by the activity while it lives).
 */
object FinAppProcessClient {

    /** Applet processes are named after the app's package with this suffix and a number. */
    const val PROCESS_SUFFIX = ":FinApp"

    @Volatile
    var appletProcessActivity: Activity? = null

    /** Set by the host to answer the main process's named calls in this process. */
    @Volatile
    var mainProcessCallHandler: MainProcessCallHandler? = null

    /** Set by the host to take over parts of the applet pages (the "more" button); none by default. */
    @Volatile
    var appletProcessHandler: com.syvonix.lib.applet.sdk.api.IAppletProcessHandler? = null

    fun isFinAppProcess(): Boolean {
        val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName() else null
        return name != null && name.contains(PROCESS_SUFFIX)
    }
}
