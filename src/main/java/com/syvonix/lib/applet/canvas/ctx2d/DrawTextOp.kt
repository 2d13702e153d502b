/*
 * Draws a Text's string filled with the fill form of the paint, at its x and at the baseline that
 * DrawPaint derives from its y.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext.Text

internal object DrawTextOp : (Canvas, DrawPaint, Text) -> Unit {
    fun drawLabel(
        canvas: Canvas,
        paint: DrawPaint,
        t: Text
    ) {
        canvas.drawText(
            t.text,
            t.x,
            paint.getTextBaselineYOf(t.y),
            paint.toFillPaint()
        )
    }

    override fun invoke(canvas: Canvas, paint: DrawPaint, t: Text) {
        drawLabel(canvas, paint, t)
    }
}
