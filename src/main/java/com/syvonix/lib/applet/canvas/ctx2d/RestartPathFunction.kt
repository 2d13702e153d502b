/*
 * Calls reset on the AnchorPath it receives; it takes canvas and paint only to match the shared
 * three-argument signature.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import com.syvonix.lib.applet.canvas.vector.AnchorPath

internal object RestartPathFunction : ((Canvas, DrawPaint, AnchorPath) -> Unit) {
    override fun invoke(canvas: Canvas, paint: DrawPaint, path: AnchorPath) {
        restartPath(canvas, paint, path)
    }

    private fun restartPath(canvas: Canvas, paint: DrawPaint, path: AnchorPath) {
        path.reset()
    }
}
