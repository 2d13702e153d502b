/*
 * Stores a parsed integer alpha on the draw paint through its global alpha setter.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas

internal object AlphaApplier {
    fun apply(
        canvas: Canvas,
        paint: DrawPaint,
        alpha: Int
    ) {
        paint.setGlobalAlpha(alpha)
    }
}
