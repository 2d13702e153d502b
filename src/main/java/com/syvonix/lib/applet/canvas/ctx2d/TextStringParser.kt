/*
 * Reads the first element as a string, giving an empty string when it is absent.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import org.json.JSONArray

internal class TextStringParser(
    private val array: JSONArray
) {
    operator fun invoke(): String = array.optString(0)
}
