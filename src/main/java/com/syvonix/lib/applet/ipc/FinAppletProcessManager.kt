package com.syvonix.lib.applet.ipc

import android.app.Activity
import android.os.Process

/** Ends the applet process, once its screen has gone. */
object FinAppletProcessManager {

    @JvmStatic
    fun killAppletProcess(activity: Activity) {
        // The task is removed first, because nothing after killProcess runs in this process.
        activity.finishAndRemoveTask()
        Process.killProcess(Process.myPid())
    }
}
