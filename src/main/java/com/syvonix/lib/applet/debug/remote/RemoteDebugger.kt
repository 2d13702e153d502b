package com.syvonix.lib.applet.debug.remote

/**
 * The remote debugging session of a "remoteDebug" applet as the pages see it: it knows which page
 * web view is on screen, the one whose view the debugger inspects.
 */
class RemoteDebugger private constructor() {

    @Volatile
    private var currentViewId: String? = null

    fun setCurrentViewId(viewId: String?) {
        currentViewId = viewId
    }

    fun getCurrentViewId(): String? = currentViewId

    companion object {
        val instance = RemoteDebugger()
    }
}
