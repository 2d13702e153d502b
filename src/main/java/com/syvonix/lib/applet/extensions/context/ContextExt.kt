package com.syvonix.lib.applet.extensions.context

import android.content.Context
import com.syvonix.lib.applet.display.ContextScreenKt

/** The applet's screen orientation (Configuration.ORIENTATION_*), as ContextScreenKt reads it. */
fun Context.screenOrientation(): Int = ContextScreenKt.screenOrientation(this)

/**
 * These three pass the context straight to ContextScreenKt, so any rule on their values is its
 * own.
 */
fun Context.floatScreenWidth(): Int = ContextScreenKt.floatScreenWidth(this)

fun Context.floatScreenHeight(): Int = ContextScreenKt.floatScreenHeight(this)

fun Context.getStatusBarHeightInPixel(): Int = ContextScreenKt.getStatusBarHeightInPixel(this)
