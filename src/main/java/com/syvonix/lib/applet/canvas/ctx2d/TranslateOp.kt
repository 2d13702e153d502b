/*
 * Shifts the canvas origin by x and y taken from JSON indices 0 and 1: onCreateExtra packs them
 * into a PointF, and onDraw passes them to Canvas.translate.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import android.graphics.PointF
import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext.CreateExtraAction
import org.json.JSONArray

class TranslateOp(private val params: JSONArray) : CreateExtraAction<PointF>() {
    override fun onDraw(canvas: Canvas, paint: DrawPaint, t: PointF) {
        canvas.translate(t.x, t.y)
    }

    override fun onCreateExtra(): PointF {
        val x = params.optDouble(0).toFloat()
        val y = params.optDouble(1).toFloat()
        return PointF(x, y)
    }
}
