/*
 * Reads the first element as a float miter limit, giving NaN if it is absent.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import org.json.JSONArray

internal class MiterLimitParser(
    private val array: JSONArray
) {
    operator fun invoke(): Float = array.optDouble(0).toFloat()
}
