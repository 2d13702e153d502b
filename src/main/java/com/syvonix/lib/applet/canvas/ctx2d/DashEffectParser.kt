package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.DashPathEffect
import org.json.JSONArray

internal class DashEffectParser(
    private val array: JSONArray
) {
    /**
     * The first element must be an array of dash intervals, and the optional second element is the
     * phase. An empty array gives null, which clears the dashes.
     */
    operator fun invoke(): DashPathEffect? {
        // getJSONArray throws if the first element is missing or is not an array.
        val intervalsArray = array.getJSONArray(0)
        val intervalsSize = intervalsArray.length()
        val intervals = FloatArray(intervalsSize)
        for (index in 0 until intervalsSize) {
            // A non-numeric interval becomes NaN through optDouble, not zero.
            intervals[index] = intervalsArray.optDouble(index).toFloat()
        }

        val phase = array.optDouble(1, 0.0).toFloat()

        // An odd list is repeated to an even one, as the canvas does with it
        return if (intervals.isEmpty()) null else DashPathEffect(if (intervalsSize % 2 == 1) intervals + intervals else intervals, phase)
    }
}
