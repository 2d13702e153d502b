/*
 * Builds a Text from a JSON array in the same layout: text first, then x, y and an optional
 * maximum width that falls back to -1.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext.Text
import com.syvonix.lib.applet.display.NumberUtils
import org.json.JSONArray

internal class TextParamsFactoryAlt(private val params: JSONArray) : () -> Text {
    override fun invoke(): Text {
        // When index 0 is absent, getString throws JSONException and no Text is built.
        val text = params.getString(0)
        val x = params.optDouble(1).toFloat()
        val y = params.optDouble(2).toFloat()
        val maxWidth: Float = NumberUtils.orDefault(params.optDouble(3), -1.0).toFloat()
        return Text(text, x, y, maxWidth)
    }
}
