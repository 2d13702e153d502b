/*
 * Reads x, y, width and height from the first four JSON entries into a Canvas2DContext Rect.
 * optDouble gives NaN for missing or non-numeric entries, and toFloat keeps that NaN.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext.Rect as CanvasRect
import org.json.JSONArray

internal class RectParamsFactory(private val params: JSONArray) : () -> CanvasRect {
    override fun invoke(): CanvasRect {
        val x = params.optDouble(0).toFloat()
        val y = params.optDouble(1).toFloat()
        val w = params.optDouble(2).toFloat()
        val h = params.optDouble(3).toFloat()

        return CanvasRect(
            x,
            y,
            w,
            h
        )
    }
}
