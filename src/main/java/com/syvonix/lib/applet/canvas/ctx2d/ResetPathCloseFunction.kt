/*
 * Closes the current contour of the AnchorPath by calling close(), not reset(); the canvas and
 * paint arguments are unused.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import com.syvonix.lib.applet.canvas.vector.AnchorPath

internal object ResetPathCloseFunction : ((Canvas, DrawPaint, AnchorPath) -> Unit) {
    override fun invoke(canvas: Canvas, paint: DrawPaint, path: AnchorPath) {
        closePath(canvas, paint, path)
    }

    private fun closePath(canvas: Canvas, paint: DrawPaint, path: AnchorPath) {
        path.close()
    }
}
