/*
 * Appends a straight segment to the AnchorPath that ends at the point held in the To parameters.
 * The canvas and paint arguments are accepted but not used.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext.To
import com.syvonix.lib.applet.canvas.vector.AnchorPath

internal object LinePathOp : (Canvas, DrawPaint, AnchorPath, To) -> Unit {
    fun drawLineTo(
        canvas: Canvas,
        paint: DrawPaint,
        path: AnchorPath,
        params: To
    ) {
        path.lineTo(params.x, params.y)
    }

    override fun invoke(canvas: Canvas, paint: DrawPaint, path: AnchorPath, params: To) {
        drawLineTo(canvas, paint, path, params)
    }
}
