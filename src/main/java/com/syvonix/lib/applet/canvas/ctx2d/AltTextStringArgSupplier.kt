/*
 * Reads the first entry of a JSON argument array as a string.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import org.json.JSONArray

internal class AltTextStringArgSupplier(private val array: JSONArray) : (() -> String) {

    override fun invoke(): String {
        return array.optString(0)
    }

}
