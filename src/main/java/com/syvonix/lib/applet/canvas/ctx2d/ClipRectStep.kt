/*
 * Erases a rectangle of the canvas to transparent: onCreateExtra turns the JSON values x, y, width
 * and height into a RectF, and onDraw clears inside a temporary clip.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.RectF
import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext.CreateExtraAction
import org.json.JSONArray

class ClipRectStep(private val params: JSONArray) : CreateExtraAction<RectF>() {
    override fun onDraw(canvas: Canvas, paint: DrawPaint, t: RectF) {
        canvas.save()
        canvas.clipRect(t)
        // Mode CLEAR zeroes every pixel inside the clip; restore then drops the clip so later
        // drawing is not limited to this rectangle.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR)
        canvas.restore()
    }

    override fun onCreateExtra(): RectF {
        val x = params.optDouble(0).toFloat()
        val y = params.optDouble(1).toFloat()
        val w = params.optDouble(2).toFloat()
        val h = params.optDouble(3).toFloat()
        // The params [10, 20, 30, 40] give the rectangle from (10, 20) to (40, 60).
        return RectF(x, y, x + w, y + h)
    }
}
