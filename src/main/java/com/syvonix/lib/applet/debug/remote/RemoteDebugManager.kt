package com.syvonix.lib.applet.debug.remote

import com.syvonix.lib.applet.client.FinAppTrace

/**
 * The remote debugging of an applet ("remoteDebug" starts). No debugger attaches in this host, so
 * the web views that become ready for it are only logged.
 */
object RemoteDebugManager {

    @JvmStatic
    fun notifyServiceReady(viewId: String) {
        FinAppTrace.d("RemoteDebugManager", "service ready for debugging: $viewId")
    }
}
