/*
 * Passes a BezierCurveTo's two control points and end point to the AnchorPath's cubicTo, in the
 * order cp1, cp2, end; canvas and paint are not used.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext.BezierCurveTo as CubicParams
import com.syvonix.lib.applet.canvas.vector.AnchorPath

/**
 * Stateless object, so the same instance can be reused for every call.
 */
internal object CubicDrawFunction : ((Canvas, DrawPaint, AnchorPath, CubicParams) -> Unit) {
    override fun invoke(canvas: Canvas, paint: DrawPaint, path: AnchorPath, params: CubicParams) {
        drawCubic(canvas, paint, path, params)
    }

    private fun drawCubic(canvas: Canvas, paint: DrawPaint, path: AnchorPath, params: CubicParams) {
        path.cubicTo(params.cp1x, params.cp1y, params.cp2x, params.cp2y, params.x, params.y)
    }
}
