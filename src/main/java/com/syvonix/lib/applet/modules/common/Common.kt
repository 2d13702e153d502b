package com.syvonix.lib.applet.modules.common

import android.os.Build
import com.google.gson.Gson

/** The engine's one Gson for its models and stores. */
val gSon: Gson = Gson()

/** The Android version the engine reports to servers, such as "14". */
val androidSystemVersion: String
    get() = Build.VERSION.RELEASE ?: ""

/** The engine's APM event recorder; an applet process's hands its events to the main process's. */
val eventRecorder: com.syvonix.lib.applet.modules.report.IEventRecorder by lazy {
    // Chosen once, on first use, and kept for the process's life, since a process stays an applet
    // process or not throughout.
    if (com.syvonix.lib.applet.client.FinAppProcessClient.isFinAppProcess()) com.syvonix.lib.applet.modules.report.FinAppProcessEventRecorder()
    else com.syvonix.lib.applet.modules.report.EventRecorder()
}

/** The permission the applet process's broadcasts (service events, cookie changes) are sent with. */
fun broadcastPermission(context: android.content.Context): String =
    context.packageName + ".permission.FIN_APPLET_BROADCAST"
