package com.syvonix.lib.applet.ext.display

import android.content.Context
import com.syvonix.lib.applet.display.DimensionKt

/** dp to whole pixels, truncated as DimensionKt.dip does. */
fun Int.dpToPx(context: Context): Int = DimensionKt.dip(context, this)

/** dp to pixels without rounding. */
fun Int.dpToPxFloat(context: Context): Float = this * context.resources.displayMetrics.density
