/*
 * When run, delivers one bitmap to the CoverLoadCallback's callback, tagged "poster".
 */
package com.syvonix.lib.applet.media.video.listener

import android.graphics.Bitmap

internal class PosterRunnable(private val coverLoadCallback: CoverLoadCallback, private val bitmap: Bitmap) : Runnable {
    override fun run() {
        coverLoadCallback.callback(bitmap, "poster")
    }
}
