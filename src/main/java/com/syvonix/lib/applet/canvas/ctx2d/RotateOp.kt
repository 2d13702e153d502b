package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import com.syvonix.lib.applet.canvas.ctx2d.CanvasContext2D.CreateExtraAction
import com.syvonix.lib.applet.display.NumberUtils
import org.json.JSONArray

class RotateOp(private val params: JSONArray) : CreateExtraAction<Float>() {
    override fun draw(canvas: Canvas, paint: DrawPaint, t: Float) {
        canvas.rotate(t)
    }

    override fun create(): Float {
        // Input is radians; Canvas.rotate takes degrees, e.g. 3.14159 gives about 180; missing
        // gives 0.
        return Math.toDegrees(NumberUtils.orDefault(params.optDouble(0), 0)).toFloat()
    }
}
