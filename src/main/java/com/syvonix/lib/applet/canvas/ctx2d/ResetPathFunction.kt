/*
 * Resets the AnchorPath it is given, as ClearPathFunction and RestartPathFunction also do; canvas
 * and paint are accepted but ignored.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import com.syvonix.lib.applet.canvas.vector.AnchorPath

internal object ResetPathFunction : ((Canvas, DrawPaint, AnchorPath) -> Unit) {
    override fun invoke(canvas: Canvas, paint: DrawPaint, path: AnchorPath) {
        resetPath(canvas, paint, path)
    }

    private fun resetPath(canvas: Canvas, paint: DrawPaint, path: AnchorPath) {
        path.reset()
    }
}
