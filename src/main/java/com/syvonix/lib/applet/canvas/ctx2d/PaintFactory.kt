/*
 * Supplies a new default DrawPaint on each invocation.
 */
package com.syvonix.lib.applet.canvas.ctx2d

internal object PaintFactory : () -> DrawPaint {
    override fun invoke(): DrawPaint {
        return DrawPaint()
    }
}
