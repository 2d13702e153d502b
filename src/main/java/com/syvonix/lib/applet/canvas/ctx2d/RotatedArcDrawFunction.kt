/*
 * Adds a corner arc to the AnchorPath from an ArcTo params object, passing the points x1, y1 and
 * x2, y2 and the radius to addCornerArc; the canvas and paint are left untouched.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext.ArcTo as RotatedArcParams
import com.syvonix.lib.applet.canvas.vector.AnchorPath

internal object RotatedArcDrawFunction : ((Canvas, DrawPaint, AnchorPath, RotatedArcParams) -> Unit) {
    override fun invoke(canvas: Canvas, paint: DrawPaint, path: AnchorPath, params: RotatedArcParams) {
        drawRotatedArc(canvas, paint, path, params)
    }

    private fun drawRotatedArc(canvas: Canvas, paint: DrawPaint, path: AnchorPath, params: RotatedArcParams) {
        path.addCornerArc(params.x1, params.y1, params.x2, params.y2, params.radius)
    }
}
