/*
 * Builds QuadraticCurveTo params from a JSON array laid out as [cpx, cpy, x, y]; a missing or
 * non-numeric entry becomes NaN.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext.QuadraticCurveTo as QuadParams
import org.json.JSONArray

internal class QuadParamsSupplier(private val array: JSONArray) : (() -> QuadParams) {

    override fun invoke(): QuadParams {
        val cx = array.optDouble(0).toFloat()
        val cy = array.optDouble(1).toFloat()
        val x = array.optDouble(2).toFloat()
        val y = array.optDouble(3).toFloat()

        return QuadParams(cx, cy, x, y)
    }

}
