/*
 * Returns the first entry of its JSON argument array, coerced to a string.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import org.json.JSONArray

internal class FirstStringArgSupplier(private val array: JSONArray) : (() -> String) {

    override fun invoke(): String {
        return array.optString(0)
    }

}
