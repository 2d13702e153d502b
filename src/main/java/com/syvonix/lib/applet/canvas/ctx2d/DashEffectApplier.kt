/*
 * Hands the parsed dash effect, which may be null, to the paint's path-effect setter.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import android.graphics.DashPathEffect

internal object DashEffectApplier {
    fun apply(canvas: Canvas, paint: DrawPaint, dashPathEffect: DashPathEffect?) {
        paint.setPathEffect(dashPathEffect)
    }
}
