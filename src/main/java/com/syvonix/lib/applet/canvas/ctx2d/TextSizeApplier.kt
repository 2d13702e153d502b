/*
 * Sets the text size on the paint with no check on the value, unlike FontSizeApplier.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas

internal object TextSizeApplier {
    fun apply(canvas: Canvas, paint: DrawPaint, size: Float) {
        paint.setTextSize(size)
    }
}
