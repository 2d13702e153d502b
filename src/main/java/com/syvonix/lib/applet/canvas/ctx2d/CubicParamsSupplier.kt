/*
 * Builds BezierCurveTo params from a JSON array laid out as [cp1x, cp1y, cp2x, cp2y, x, y].
 */
package com.syvonix.lib.applet.canvas.ctx2d

import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext.BezierCurveTo as CubicParams
import org.json.JSONArray

internal class CubicParamsSupplier(private val array: JSONArray) : (() -> CubicParams) {

    override fun invoke(): CubicParams {
        // optDouble yields NaN for a missing or non-numeric entry, and it stays NaN after toFloat.
        val cx1 = array.optDouble(0).toFloat()
        val cy1 = array.optDouble(1).toFloat()
        val cx2 = array.optDouble(2).toFloat()
        val cy2 = array.optDouble(3).toFloat()
        val x = array.optDouble(4).toFloat()
        val y = array.optDouble(5).toFloat()

        return CubicParams(cx1, cy1, cx2, cy2, x, y)
    }

}
