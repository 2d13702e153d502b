@file:JvmName("ColorUtils")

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
    if (alpha == 0) {
        return this
    }
    val keep = 1 - alpha / 255f
    val r = ((this shr 16 and 0xff) * keep + 0.5).toInt()
    val g = ((this shr 8 and 0xff) * keep + 0.5).toInt()
    val b = ((this and 0xff) * keep + 0.5).toInt()
    return (0xff shl 24) or (r shl 16) or (g shl 8) or b
}
