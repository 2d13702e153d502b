package com.syvonix.lib.applet.main.load

import com.syvonix.lib.applet.appinfo.FinAppDownloader
import com.syvonix.lib.applet.main.state.IFinAppletStateManager

/**
 * What runs an applet's start on its screen: the state machine of the start, the downloader of
 * its store, the loading view, and the record of the start's steps.
 */
interface IFinAppletLoader {

    val finAppDownloader: FinAppDownloader

    val finAppletStateManager: IFinAppletStateManager

    /** Shows or ends the loading of the applet; withNavigationBar also shows the bar over it. */
    fun setLoading(loading: Boolean, withNavigationBar: Boolean)

    fun setLoadingVisible(visible: Boolean)

    /** Starts the applet's service with the launch parameters of its first page (JSON or null). */
    fun loadApplet(launchParams: String?, isHotStart: Boolean)

    fun notifyServiceSubscribeHandler(event: String, params: String, viewId: Int)

    /**
     * Records a step of the start (of the sub package packageName, if given) at time; with
     * transitionState the start's state follows the step.
     */
    fun recordEvent(event: String, packageName: String? = null, time: Long = System.currentTimeMillis(), transitionState: Boolean = false)
}
