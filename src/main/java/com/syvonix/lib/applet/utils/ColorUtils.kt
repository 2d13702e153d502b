package com.syvonix.lib.applet.utils

import androidx.annotation.ColorInt
import androidx.annotation.IntRange

/** A colour counts as light when its luminance is at least one half. */
fun isLightColor(@ColorInt color: Int): Boolean =
    androidx.core.graphics.ColorUtils.calculateLuminance(color) >= 0.5

/**
 * The colour seen through a black layer of the given opacity, made opaque: 0 leaves the colour as
 * it is, 255 gives black.
 */
@ColorInt
fun Int.withAlpha(@IntRange(from = 0, to = 255) alpha: Int): Int {
    // Returned as is, its own alpha included.
    if (alpha == 0) {
        return this
    }
    // For example, alpha 128 keeps 0.498 of each channel, so red 200 gives 200 × 0.498 + 0.5 =
    // 100.1, truncated to 100. The +0.5 rounds, and the colour's own alpha is replaced by ff.
    val keep = 1 - alpha / 255f
    val r = ((this shr 16 and 0xff) * keep + 0.5).toInt()
    val g = ((this shr 8 and 0xff) * keep + 0.5).toInt()
    val b = ((this and 0xff) * keep + 0.5).toInt()
    return (0xff shl 24) or (r shl 16) or (g shl 8) or b
}

/** An applet colour: "#rgb", "#rrggbb", "#aarrggbb" or a colour name; none or an unreadable one is transparent. */
fun String?.parseColor(): Int = ColorUtils.parseColor(this)

/** The colour helpers for Java callers and for "ColorUtils.x" calls. */
object ColorUtils {

    @JvmStatic
    fun isLightColor(@ColorInt color: Int): Boolean = com.syvonix.lib.applet.utils.isLightColor(color)

    @JvmStatic
    fun parseColor(color: String?): Int {
        val value = color?.trim()
        if (value.isNullOrEmpty()) return android.graphics.Color.TRANSPARENT
        // Color.parseColor takes no three-digit form, so a four-character "#abc" is widened to
        // "#aabbcc".
        val full = if (value.length == 4 && value.startsWith("#")) {
            "#" + value.substring(1).map { "$it$it" }.joinToString("")
        } else {
            value
        }
        // Unknown names and bad digits give transparent rather than an exception.
        return try {
            android.graphics.Color.parseColor(full)
        } catch (e: IllegalArgumentException) {
            android.graphics.Color.TRANSPARENT
        }
    }
}
