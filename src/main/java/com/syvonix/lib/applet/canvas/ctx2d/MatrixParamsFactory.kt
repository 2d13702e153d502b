/*
 * Builds a Transform from a JSON array, passing its first two numbers as the first two arguments,
 * zero for the next four, and a new Matrix.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Matrix
import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext.Transform
import org.json.JSONArray

internal class MatrixParamsFactory(private val params: JSONArray) : () -> Transform {
    override fun invoke(): Transform {
        // The values are read from indices 0 and 1.
        val a = params.optDouble(0).toFloat()
        val d = params.optDouble(1).toFloat()
        return Transform(a,
            d, 0f, 0f, 0f, 0f, Matrix()
        )
    }
}
