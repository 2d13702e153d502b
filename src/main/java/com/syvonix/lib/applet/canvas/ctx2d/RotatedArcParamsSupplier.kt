/*
 * Builds ArcTo params from a JSON array laid out as [x1, y1, x2, y2, radius]; any missing or
 * non-numeric entry, the radius included, turns into NaN.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext.ArcTo as RotatedArcParams
import org.json.JSONArray

internal class RotatedArcParamsSupplier(private val array: JSONArray) : (() -> RotatedArcParams) {

    override fun invoke(): RotatedArcParams {
        val x1 = array.optDouble(0).toFloat()
        val y1 = array.optDouble(1).toFloat()
        val x2 = array.optDouble(2).toFloat()
        val y2 = array.optDouble(3).toFloat()
        val radius = array.optDouble(4).toFloat()

        return RotatedArcParams(x1, y1, x2, y2, radius)
    }

}
