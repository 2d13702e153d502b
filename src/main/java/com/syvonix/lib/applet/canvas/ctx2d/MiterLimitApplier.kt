/*
 * Sets the paint's stroke miter limit to the parsed value.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas

internal object MiterLimitApplier {
    fun apply(canvas: Canvas, paint: DrawPaint, limit: Float) {
        paint.setStrokeMiter(limit)
    }
}
