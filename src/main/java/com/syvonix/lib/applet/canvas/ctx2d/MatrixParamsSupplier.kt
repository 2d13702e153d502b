/*
 * Reads a transform object with keys a to f from the first element of a JSON array and builds
 * MatrixState from it.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext.MatrixState as MatrixParams
import org.json.JSONArray

internal class MatrixParamsSupplier(private val array: JSONArray) : (() -> MatrixParams) {

    override fun invoke(): MatrixParams {
        // getJSONObject throws JSONException when element 0 is absent or not an object, unlike the
        // opt reads below, which fall back to NaN.
        val cur = array.getJSONObject(0)
        val scaleX = cur.optDouble("a").toFloat()
        val skewX = cur.optDouble("b").toFloat()
        val skewY = cur.optDouble("c").toFloat()
        val scaleY = cur.optDouble("d").toFloat()
        val shiftX = cur.optDouble("e").toFloat()
        val shiftY = cur.optDouble("f").toFloat()

        // Arguments are passed in the order a, d, c, b, e, f, not in the order they were read.
        return MatrixParams(scaleX, scaleY, skewY, skewX, shiftX, shiftY)
    }

}
