/*
 * Extracts the pixel font size from a font shorthand string, giving -1 when there is none.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import org.json.JSONArray

internal class FontSizeParser(
    private val array: JSONArray
) {
    operator fun invoke(): Float {
        val font = array.optString(0, "")
        val values = font.trim().split(" ").filter { it.isNotEmpty() }
        val regex = "\\d+px".toRegex()
        // 遍历最后一个以像素为单位的数字（统一为像素）
        var fontSize: String? = null
        // Walking from the end picks the last px token, so "bold 12px 14px serif" gives 14.
        for (value in values.reversed()) {
            if (value.matches(regex) == true) {
                fontSize = value
                break
            }
            // 不支持其他单位
        }

        return if (fontSize != null)
            fontSize!!.replace("px", "", ignoreCase = true).toFloat() else -1f
    }
}
