package com.syvonix.lib.applet.extensions.display

import android.content.Context
import com.syvonix.lib.applet.display.DimensionKt

/** dp to px, the fraction dropped as DimensionKt does. */
fun Context.dip(value: Float): Int = DimensionKt.dipFromFloat(this, value)

/**
 * Same result as dip: both names call DimensionKt.dipFromFloat.
 */
fun Context.dipFromFloat(value: Float): Int = DimensionKt.dipFromFloat(this, value)

/**
 * The JvmName keeps this from clashing on the JVM with the extension above, which also compiles to
 * dipFromFloat(Context, float).
 */
@JvmName("dipFromFloatIn")
fun dipFromFloat(context: Context, value: Float): Int = DimensionKt.dipFromFloat(context, value)

/** px to dp, with the fraction. */
fun Context.px2dip(value: Int): Float = DimensionKt.px2dip(this, value)

fun Int.dpToPx(context: Context): Int = DimensionKt.dip(context, this)
