/*
 * Applies a parsed font size to the paint only when it is above zero.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas

internal object FontSizeApplier {
    fun apply(canvas: Canvas, paint: DrawPaint, size: Float) {
        if (size > 0)
            paint.setTextSize(size)
    }
}
