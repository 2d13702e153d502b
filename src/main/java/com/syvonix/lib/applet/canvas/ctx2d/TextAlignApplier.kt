/*
 * Sets the paint's text alignment from a canvas textAlign name, ignoring names absent from
 * textAlignNames.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import android.graphics.Paint

internal object TextAlignApplier {
    fun apply(canvas: Canvas, paint: DrawPaint, textAlign: String?) {
        if (Canvas2DContext.textAlignNames.contains(textAlign)) {
            // Paint.Align has no start or end, so these map to left and right before uppercasing
            // to LEFT or RIGHT.
            val realTextAlign = when (textAlign) {
                "start" -> "left"
                "end" -> "right"
                else -> textAlign
            }
            paint.setTextAlign(Paint.Align.valueOf(realTextAlign!!.uppercase()))
        }
    }
}
