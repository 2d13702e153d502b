package com.syvonix.lib.applet.debug.remote

import com.syvonix.lib.applet.client.FinAppTrace

/**
 * The remote debugging session of a "remoteDebug" applet as the pages see it. No debugger attaches
 * in this host, so the page web view on screen is only logged.
 */
class RemoteDebugger private constructor() {

    /**
     * A null viewId is logged as "null".
     */
    fun setCurrentViewId(viewId: String?) {
        FinAppTrace.d("RemoteDebugger", "current view: $viewId")
    }

    companion object {
        /**
         * The one shared instance. The private constructor keeps any other from being made.
         */
        val instance = RemoteDebugger()
    }
}
