/*
 * Reads x and y from entries 0 and 1 of a JSON array into To params, using 0 for either one when
 * it is missing or not numeric.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext.To as PointParams
import org.json.JSONArray

internal class TargetPointParamsSupplier(private val array: JSONArray) : (() -> PointParams) {

    override fun invoke(): PointParams {
        val x = array.optDouble(0, 0.0).toFloat()
        val y = array.optDouble(1, 0.0).toFloat()
        return PointParams(x, y)
    }

}
