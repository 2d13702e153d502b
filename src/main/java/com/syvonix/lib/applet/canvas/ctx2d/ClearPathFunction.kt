/*
 * Clears the AnchorPath it is given by resetting it; the canvas and paint arguments are ignored.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import com.syvonix.lib.applet.canvas.vector.AnchorPath

/**
 * Stateless singleton, so one instance serves every call.
 */
internal object ClearPathFunction : ((Canvas, DrawPaint, AnchorPath) -> Unit) {
    override fun invoke(canvas: Canvas, paint: DrawPaint, path: AnchorPath) {
        clearPath(canvas, paint, path)
    }

    private fun clearPath(canvas: Canvas, paint: DrawPaint, path: AnchorPath) {
        path.reset()
    }
}
