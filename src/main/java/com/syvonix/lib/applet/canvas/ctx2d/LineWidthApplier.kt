/*
 * Sets the paint's stroke width to the parsed line width.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas

internal object LineWidthApplier {
    fun apply(canvas: Canvas, paint: DrawPaint, width: Float) {
        paint.setStrokeWidth(width)
    }
}
