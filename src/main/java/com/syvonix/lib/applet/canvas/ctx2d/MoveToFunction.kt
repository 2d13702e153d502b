/*
 * Moves the AnchorPath to the x and y held in a To params object via its moveTo; the canvas and
 * paint arguments are not used.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext.To as PointParams
import com.syvonix.lib.applet.canvas.vector.AnchorPath

/**
 * Stateless singleton, called with the path each command acts on.
 */
internal object MoveToFunction : ((Canvas, DrawPaint, AnchorPath, PointParams) -> Unit) {
    override fun invoke(canvas: Canvas, paint: DrawPaint, path: AnchorPath, params: PointParams) {
        moveTo(canvas, paint, path, params)
    }

    private fun moveTo(canvas: Canvas, paint: DrawPaint, path: AnchorPath, params: PointParams) {
        path.moveTo(params.x, params.y)
    }
}
