/*
 * Passes a parsed ShadowLayer to the paint's shadow setter, ordering its fields as radius, dx, dy,
 * then color.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas

internal object ShadowApplier {
    fun apply(canvas: Canvas, paint: DrawPaint, shadowLayer: Canvas2DContext.ShadowLayer) {
        paint.setShadowLayer(
            shadowLayer.radius,
            shadowLayer.dx,
            shadowLayer.dy,
            shadowLayer.color
        )
    }
}
