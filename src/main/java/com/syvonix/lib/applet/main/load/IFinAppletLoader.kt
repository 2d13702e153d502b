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
    fun getDownloader(): FinAppDownloader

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
    fun recordEvent(event: String, packageName: String?, time: Long, isSync: Boolean)

    /** Records a step of the start now. */
    fun notifyEvent(event: String, isSync: Boolean)

    /** Records the start's outcome ("success", "failure") as its last step. */
    fun onLoadResult(result: String, extra: String?, time: Long, isSync: Boolean)

    /**
     * The calls with default arguments, as Java callers make them: each bit of mask set leaves its
     * argument (from the second on) at its default: no package, now, no state change.
     */
    object DefaultImpls {

        @JvmStatic
        fun recordEvent(loader: IFinAppletLoader, event: String, packageName: String?, time: Long, isSync: Boolean, mask: Int, marker: Any?) {
            // Each bit is tested on its own. For example, mask 6 records recordEvent(event, null,
            // now, isSync). The time for bit 4 is read at this call, not when the event happened.
            loader.recordEvent(event, if (mask and 2 != 0) null else packageName,
                if (mask and 4 != 0) System.currentTimeMillis() else time, if (mask and 8 != 0) false else isSync)
        }

        @JvmStatic
        @JvmName("onLoadResult\$default")
        fun onLoadResultWithDefaults(loader: IFinAppletLoader, result: String, extra: String?, time: Long, isSync: Boolean, mask: Int, marker: Any?) {
            loader.onLoadResult(result, if (mask and 2 != 0) null else extra,
                if (mask and 4 != 0) System.currentTimeMillis() else time, if (mask and 8 != 0) false else isSync)
        }
    }
}
