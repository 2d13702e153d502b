package com.syvonix.lib.applet.ext.display

import android.content.Context
import android.text.StaticLayout
import android.widget.TextView
import com.syvonix.lib.applet.display.DimensionKt
import kotlin.math.roundToInt

/** dp (fractional) to px. */
fun Context.dipFromFloat(value: Float): Int = DimensionKt.dipFromFloat(this, value)

fun Float.dpToPx(context: Context): Int = context.dipFromFloat(this)

/** dp to px at the given display density. */
fun Double.toPx(density: Float): Int = (this * density).roundToInt()

fun Int?.orZero(): Int = this ?: 0

fun Double?.orZero(): Double = this ?: 0.0

/**
 * Only null falls back to the default.
 */
fun Int?.orDefault(default: Int): Int = this ?: default

/**
 * Only null falls back, unlike the core orDefault, so a blank string is kept here.
 */
fun String?.orDefault(default: String): String = this ?: default

/** How many lines the view's text takes when laid out at width px. */
fun TextView.getTextLineCount(width: Int): Int {
    val text = text ?: return 0
    // Padding is taken off because the layout width is the text area alone. A width at or below
    // the padding gives 0 lines.
    val available = width - paddingLeft - paddingRight
    if (available <= 0) return 0
    // Uses the view's own font padding and line spacing so the count matches the view's layout.
    // StaticLayout.Builder needs API 23.
    return StaticLayout.Builder.obtain(text, 0, text.length, paint, available)
        .setIncludePad(includeFontPadding)
        .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
        .build()
        .lineCount
}
