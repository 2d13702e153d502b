/*
 * Adapts a four-argument draw function to take its last two arguments as one Pair, unpacking first
 * and then second.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas

internal class TransformDrawAdapter<A, B>(private val draw: (Canvas, DrawPaint, A, B) -> Unit) :
    (Canvas, DrawPaint, Pair<A, B>) -> Unit {
    fun drawTransformed(canvas: Canvas, paint: DrawPaint, t: Pair<A, B>) {
        draw(canvas, paint, t.first, t.second)
    }

    override fun invoke(canvas: Canvas, paint: DrawPaint, t: Pair<A, B>) {
        drawTransformed(canvas, paint, t)
    }
}
