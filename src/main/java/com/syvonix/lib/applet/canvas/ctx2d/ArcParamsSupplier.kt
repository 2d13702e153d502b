/*
 * Turns a JSON array laid out as [cx, cy, radius, startAngle, endAngle, anticlockwise] into
 * ArcParams. The start angle is given in degrees, and the sweep is signed: any non-zero sweep
 * comes out positive when clockwise and negative when anticlockwise.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext.Arc as ArcParams
import org.json.JSONArray

internal class ArcParamsSupplier(private val array: JSONArray) : (() -> ArcParams) {

    override fun invoke(): ArcParams {
        val cx = array.optDouble(0).toFloat()
        val cy = array.optDouble(1).toFloat()
        val radius = array.optDouble(2).toFloat()
        val startAngle = array.optDouble(3)
        val endAngle = array.optDouble(4)
        val anticlockwise = array.optBoolean(5)

        val startAngle1 = Math.toDegrees(startAngle % 360).toFloat()
        val endAngle1 = Math.toDegrees(endAngle % 360).toFloat()

        var sweep = endAngle1 - startAngle1

        // A zero sweep is passed through unchanged in either direction.
        if (sweep != 0f) {
            val remainder = sweep % 360f
            // 为0时，是否需要修正
            if (remainder == 0f) {
                // A non-zero exact multiple of 360 becomes one full turn, signed by direction.
                sweep = if (anticlockwise) {
                    -360f
                } else {
                    360f
                }
            } else if (anticlockwise) {
                // For anticlockwise, a sweep of 90 becomes -270, while -90 stays -90.
                sweep = if (remainder > 0f) remainder - 360f else remainder
            } else if (sweep < 0f) {
                // For clockwise a negative sweep turns positive, e.g. -90 gives 270.
                sweep = remainder + 360f
            }
        }

        return ArcParams(cx, cy, radius, startAngle1, sweep)
    }

}
