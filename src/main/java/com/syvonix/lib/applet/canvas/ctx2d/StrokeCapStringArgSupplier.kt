/*
 * Takes the first JSON array entry as the line-cap name string.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import org.json.JSONArray

internal class StrokeCapStringArgSupplier(private val array: JSONArray) : (() -> String) {

    override fun invoke(): String {
        return array.optString(0)
    }

}
