package com.syvonix.lib.applet.main.state

/** One stage of an applet start, as FinAppletStateManager holds and names it. */
interface IFinAppletState {

    val name: String

    fun onCreate()

    /**
     * Called when the stage ends. The base implementation holds nothing to release.
     */
    fun onDestroy()
}
