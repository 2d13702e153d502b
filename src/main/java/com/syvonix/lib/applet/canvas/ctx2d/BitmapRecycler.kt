/*
 * Adapts bitmap recycling to a plain function type so it can be passed as a callback.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Bitmap

internal object BitmapRecycler : (Bitmap) -> Unit {
    fun recycle(bitmap: Bitmap) {
        bitmap.recycle()
    }

    override fun invoke(bitmap: Bitmap) {
        recycle(bitmap)
    }
}
