/*
 * Closes the current contour of the AnchorPath; canvas and paint are accepted only to fit the
 * three-argument function type.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import com.syvonix.lib.applet.canvas.vector.AnchorPath

internal object ClosePathAltFunction : ((Canvas, DrawPaint, AnchorPath) -> Unit) {
    override fun invoke(canvas: Canvas, paint: DrawPaint, path: AnchorPath) {
        closePathAlt(canvas, paint, path)
    }

    private fun closePathAlt(canvas: Canvas, paint: DrawPaint, path: AnchorPath) {
        path.close()
    }
}
