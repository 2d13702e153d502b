package com.syvonix.lib.applet.interfaces

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

/**
 * Made by the class that FinAppConfig.watermarkFactoryClass names (a public no-argument
 * constructor): the view laid over the applet's pages when its config asks for a watermark.
 */
interface IFinWatermarkFactory {

    /**
     * The view is placed with params. Returning null gives no watermark view, and text and extra
     * may be null.
     */
    fun createWatermarkView(context: Context, params: RelativeLayout.LayoutParams, text: String?, extra: String?): View?
}
