/*
 * Puts the transfer mode built by CompositeModeParser on the draw paint for later compositing.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import android.graphics.PorterDuffXfermode

internal object CompositeModeApplier {
    fun apply(
        canvas: Canvas,
        paint: DrawPaint,
        xfermode: PorterDuffXfermode
    ) {
        paint.setXfermode(xfermode)
    }
}
