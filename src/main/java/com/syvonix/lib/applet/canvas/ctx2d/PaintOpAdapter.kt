/*
 * Turns a canvas-and-paint function into a DrawAction whose draw phase calls it; the create,
 * prepare and recycle phases do nothing.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import com.syvonix.lib.applet.canvas.draw.step.DrawAction

class PaintOpAdapter(private val op: (Canvas, DrawPaint) -> Unit) : DrawAction {
    override fun onCreate(paint: DrawPaint) {}
    override fun onPrepare(paint: DrawPaint) {}
    override fun onDraw(canvas: Canvas, paint: DrawPaint) {
        op(canvas, paint)
    }

    override fun onRecycle() {}
}
