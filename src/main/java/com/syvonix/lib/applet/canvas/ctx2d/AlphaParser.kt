/*
 * Reads the first element of the argument array as an integer alpha through JsonUtils.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import com.syvonix.lib.applet.display.JsonUtils
import org.json.JSONArray

internal class AlphaParser(
    private val array: JSONArray
) {
    operator fun invoke(): Int = JsonUtils.readInt(array, 0)
}
