/*
 * Rotates the canvas by an angle that the JSON gives in radians, converted to degrees for
 * Canvas.rotate.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext.CreateExtraAction
import com.syvonix.lib.applet.display.NumberUtils
import org.json.JSONArray

class RotateOp(private val params: JSONArray) : CreateExtraAction<Float>() {
    override fun onDraw(canvas: Canvas, paint: DrawPaint, t: Float) {
        canvas.rotate(t)
    }

    override fun onCreateExtra(): Float {
        // orDefault supplies 0.0 as the fallback; for example, 1.5708 radians becomes about 90
        // degrees.
        return Math.toDegrees(NumberUtils.orDefault(params.optDouble(0), 0.0)).toFloat()
    }
}
