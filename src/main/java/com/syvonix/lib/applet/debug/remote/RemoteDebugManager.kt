package com.syvonix.lib.applet.debug.remote

import com.syvonix.lib.applet.client.FinAppTrace

/**
 * The remote debugging of an applet ("remoteDebug" starts): which of the applet's web views, by
 * view id, the debugger may attach to once they are ready.
 */
object RemoteDebugManager {

    private val readyViewIds = LinkedHashSet<String>()

    @JvmStatic
    @Synchronized
    fun notifyServiceReady(viewId: String) {
        readyViewIds.add(viewId)
        FinAppTrace.d("RemoteDebugManager", "service ready for debugging: $viewId")
    }

    @JvmStatic
    @Synchronized
    fun getReadyViewIds(): List<String> = readyViewIds.toList()
}
