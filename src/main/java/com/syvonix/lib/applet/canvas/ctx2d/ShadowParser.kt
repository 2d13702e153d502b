/*
 * Builds a ShadowLayer from an array holding an x offset, a y offset, a blur radius and an RGBA
 * color array.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Color
import org.json.JSONArray

internal class ShadowParser(
    private val array: JSONArray
) {
    operator fun invoke(): Canvas2DContext.ShadowLayer {
        val dx = array.optDouble(0).toFloat()
        val dy = array.optDouble(1).toFloat()
        val radius = array.optDouble(2).toFloat()
        val colorArray = array.getJSONArray(3)
        val r = colorArray.optInt(0)
        val g = colorArray.optInt(1)
        val b = colorArray.optInt(2)
        val a = colorArray.optInt(3)
        // The color array is ordered r, g, b, a, but argb takes alpha first; absent channels read
        // as 0.
        val color = Color.argb(a, r, g, b)

        return Canvas2DContext.ShadowLayer(radius, dx, dy, color)
    }
}
