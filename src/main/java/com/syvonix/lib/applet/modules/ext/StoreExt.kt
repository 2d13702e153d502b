package com.syvonix.lib.applet.modules.ext

import android.content.Context
import android.widget.Toast
import com.syvonix.lib.applet.display.AnkoAsync

/** The number, or the default when there is none. */
fun Int?.numberValue(default: Int): Int = this ?: default

/**
 * Null counts as 0.
 */
fun Int?.orZero(): Int = this ?: 0

/** Shows a short toast on the main thread, from any thread. */
fun Context.toastOnUiThread(message: CharSequence) {
    AnkoAsync.runOnUiThread(this) { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
}

/**
 * In pixels, not dp.
 */
fun Context.screenWidth(): Int = resources.displayMetrics.widthPixels

/**
 * In pixels, not dp.
 */
fun Context.screenHeight(): Int = resources.displayMetrics.heightPixels
