/*
 * Draws a Text's string outlined with the stroke form of the paint, at its x and at the baseline
 * that DrawPaint derives from its y.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext.Text

internal object DrawTextAltOp : (Canvas, DrawPaint, Text) -> Unit {
    fun drawLabelStroke(
        canvas: Canvas,
        paint: DrawPaint,
        t: Text
    ) {
        canvas.drawText(
            t.text,
            t.x,
            paint.getTextBaselineYOf(t.y),
            paint.toStrokePaint()
        )
    }

    override fun invoke(canvas: Canvas, paint: DrawPaint, t: Text) {
        drawLabelStroke(canvas, paint, t)
    }
}
