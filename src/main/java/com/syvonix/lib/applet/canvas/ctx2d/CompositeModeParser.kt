/*
 * Turns a canvas composite-operation name in the first array element into a PorterDuffXfermode by
 * table lookup.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import org.json.JSONArray

internal class CompositeModeParser(
    private val array: JSONArray
) {
    operator fun invoke(): PorterDuffXfermode {
        val mode = array.optString(0)
        // Matching is exact and case-sensitive. A missing first element reads as an empty string
        // and falls to SRC, as any unlisted name does. For example, "Lighter" gives SRC while
        // "lighter" gives ADD.
        val porterDuff = when (mode) {
            "lighter" -> PorterDuff.Mode.ADD
            "source-atop" -> PorterDuff.Mode.SRC_ATOP
            "source-in" -> PorterDuff.Mode.SRC_IN
            "source-out" -> PorterDuff.Mode.SRC_OUT
            "source-over" -> PorterDuff.Mode.SRC_OVER
            "destination-atop" -> PorterDuff.Mode.DST_ATOP
            "destination-in" -> PorterDuff.Mode.DST_IN
            "destination-out" -> PorterDuff.Mode.DST_OUT
            "destination-over" -> PorterDuff.Mode.DST_OVER
            "lighten" -> PorterDuff.Mode.LIGHTEN
            "darken" -> PorterDuff.Mode.DARKEN
            "xor" -> PorterDuff.Mode.XOR
            "multiply" -> PorterDuff.Mode.MULTIPLY
            "screen" -> PorterDuff.Mode.SCREEN
            "overlay" -> PorterDuff.Mode.OVERLAY
            else -> PorterDuff.Mode.SRC
        }
        return PorterDuffXfermode(porterDuff)
    }
}
