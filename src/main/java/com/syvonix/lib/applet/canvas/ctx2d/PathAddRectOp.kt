/*
 * Adds the rectangle from a Rect parameter to an AnchorPath through addAlternatingRect. The canvas
 * and paint arguments are unused, because the operation changes only the path and draws nothing.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext.Rect as CanvasRect
import com.syvonix.lib.applet.canvas.vector.AnchorPath

internal object PathAddRectOp : (Canvas, DrawPaint, AnchorPath, CanvasRect) -> Unit {
    fun addRect(
        canvas: Canvas,
        paint: DrawPaint,
        path: AnchorPath,
        params: CanvasRect
    ) {
        path.addAlternatingRect(params.rect)
    }

    override fun invoke(canvas: Canvas, paint: DrawPaint, path: AnchorPath, params: CanvasRect) {
        addRect(canvas, paint, path, params)
    }
}
