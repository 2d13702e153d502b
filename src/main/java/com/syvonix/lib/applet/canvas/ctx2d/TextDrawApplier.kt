/*
 * Stores the parsed text string on the paint through setText.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas

internal object TextDrawApplier {
    fun apply(canvas: Canvas, paint: DrawPaint, text: String) {
        paint.setText(text)
    }
}
