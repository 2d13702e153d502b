/*
 * Forwards a QuadraticCurveTo's single control point and end point to the AnchorPath's quadTo,
 * control point first; canvas and paint take no part.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext.QuadraticCurveTo as QuadParams
import com.syvonix.lib.applet.canvas.vector.AnchorPath

/**
 * Kept as a stateless object, so it can be shared across calls.
 */
internal object QuadDrawFunction : ((Canvas, DrawPaint, AnchorPath, QuadParams) -> Unit) {
    override fun invoke(canvas: Canvas, paint: DrawPaint, path: AnchorPath, params: QuadParams) {
        drawQuad(canvas, paint, path, params)
    }

    private fun drawQuad(canvas: Canvas, paint: DrawPaint, path: AnchorPath, params: QuadParams) {
        path.quadTo(params.cpx, params.cpy, params.x, params.y)
    }
}
