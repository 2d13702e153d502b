package com.syvonix.lib.applet.modules.appletloadinglayout

import android.content.Context
import android.view.View
import android.widget.FrameLayout

/**
 * The page an applet screen shows while its applet loads, and when the load fails. The class that
 * FinAppConfig's UI config names (loadingLayoutCls) extends it, with a public constructor taking a
 * Context.
 */
abstract class IFinAppletLoadingPage(context: Context) : FrameLayout(context) {

    /** Shown while the applet loads. */
    abstract val loadingLayout: View

    /** Shown when the load failed, with the failure's title and message. */
    abstract val failureLayout: View

    /**
     * Fills the failure layout with the failure's text; title and message may be null.
     */
    abstract fun onLoadingFailure(title: String?, message: String?)
}
