/*
 * Passes a text string to the paint's applyAltText, ignoring the canvas. A single instance is
 * exposed through the companion, because the constructor is private.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas

internal class TextAltApplyFunction private constructor() : ((Canvas, DrawPaint, String) -> Unit) {

    override fun invoke(canvas: Canvas, paint: DrawPaint, text: String) {
        applyAltText(canvas, paint, text)
    }

    private fun applyAltText(canvas: Canvas, paint: DrawPaint, text: String) {
        paint.applyAltText(text)
    }

    companion object {
        val instance: (Canvas, DrawPaint, String) -> Unit = TextAltApplyFunction()
    }

}
