/*
 * Sets the paint's stroke cap from a cap-name string. Callers reach it only through the
 * companion's shared instance, because the constructor is private.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import android.graphics.Paint

internal class StrokeCapApplyFunction private constructor() : ((Canvas, DrawPaint, String) -> Unit) {
    override fun invoke(canvas: Canvas, paint: DrawPaint, cap: String) {
        applyStrokeCap(canvas, paint, cap)
    }

    private fun applyStrokeCap(canvas: Canvas, paint: DrawPaint, cap: String) {
        // Names absent from lineCapNames are skipped and the cap stays as it was. A listed name is
        // upper-cased to match the Paint.Cap constant, so "round" would map to ROUND.
        if (Canvas2DContext.lineCapNames.contains(cap)) {
            paint.setStrokeCap(Paint.Cap.valueOf(cap.uppercase()))
        }
    }

    companion object {
        val instance: (Canvas, DrawPaint, String) -> Unit = StrokeCapApplyFunction()
    }

}
