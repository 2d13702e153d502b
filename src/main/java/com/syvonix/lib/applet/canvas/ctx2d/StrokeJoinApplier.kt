/*
 * Sets the stroke join only for names listed in lineJoinNames, uppercasing a listed name into a
 * Paint.Join constant; unlisted names change nothing.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import android.graphics.Paint

internal object StrokeJoinApplier {
    fun apply(canvas: Canvas, paint: DrawPaint, join: String?) {
        if (Canvas2DContext.lineJoinNames.contains(join)) {
            paint.setStrokeJoin(Paint.Join.valueOf(join!!.uppercase()))
        }
    }
}
