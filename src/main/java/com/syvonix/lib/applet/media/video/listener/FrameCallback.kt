/*
 * Adapts a single-argument bitmap handler to the two-argument callback, tagging every bitmap as
 * "frame".
 */
package com.syvonix.lib.applet.media.video.listener

import android.graphics.Bitmap

internal class FrameCallback(private val callback: (Bitmap, String) -> Unit) : (Bitmap) -> Unit {

    fun onFrame(bitmap: Bitmap) {
        callback(bitmap, "frame")
    }

    override fun invoke(bitmap: Bitmap) {
        onFrame(bitmap)
    }
}
