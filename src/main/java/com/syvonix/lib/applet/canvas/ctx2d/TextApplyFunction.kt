/*
 * Hands a text string to the paint's applyText, ignoring the canvas. Callers use the companion's
 * shared instance, as the constructor is private.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas

internal class TextApplyFunction private constructor() : ((Canvas, DrawPaint, String) -> Unit) {

    override fun invoke(canvas: Canvas, paint: DrawPaint, text: String) {
        applyText(canvas, paint, text)
    }

    private fun applyText(canvas: Canvas, paint: DrawPaint, text: String) {
        paint.applyText(text)
    }

    companion object {
        val instance: (Canvas, DrawPaint, String) -> Unit = TextApplyFunction()
    }

}
