package com.syvonix.lib.applet.main.load

import com.syvonix.lib.applet.appinfo.FinAppDownloader
import com.syvonix.lib.applet.main.state.IFinAppletStateManager

/**
 * What runs an applet's start on its screen: the state machine of the start, the downloader of
 * its store, the loading view, and the record of the start's steps.
 */
interface IFinAppletLoader {

    val finAppDownloader: FinAppDownloader

    /** The downloader, as the package manager and the download states name it. */
    fun getDownloader(): FinAppDownloader = finAppDownloader

    val finAppletStateManager: IFinAppletStateManager

    /** Shows or ends the loading of the applet; withNavigationBar also shows the bar over it. */
    fun setLoading(loading: Boolean, withNavigationBar: Boolean)

    fun setLoadingVisible(visible: Boolean)

    /** Starts the applet's service with the launch parameters of its first page (JSON or null). */
    fun loadApplet(launchParams: String?, isHotStart: Boolean)

    fun notifyServiceSubscribeHandler(event: String, params: String, viewId: Int)

    /**
     * Records a step of the start (of the sub package packageName, if given) at time; with isSync
     * the start's state follows the step.
     */
    fun recordEvent(event: String, packageName: String? = null, time: Long = System.currentTimeMillis(), isSync: Boolean = false)

    /** Records a step of the start now. */
    fun notifyEvent(event: String, isSync: Boolean = false) {
        recordEvent(event, null, System.currentTimeMillis(), isSync)
    }

    /** Records the start's outcome ("success", "failure") as its last step. */
    fun onLoadResult(result: String, extra: String? = null, time: Long = System.currentTimeMillis(), isSync: Boolean = false) {
        recordEvent(result, extra, time, isSync)
    }
}
