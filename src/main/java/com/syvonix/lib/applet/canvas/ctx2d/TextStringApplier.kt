/*
 * Sets the paint's font family to the given string.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas

internal object TextStringApplier {
    fun apply(canvas: Canvas, paint: DrawPaint, fontFamily: String) {
        paint.setFontFamily(fontFamily)
    }
}
