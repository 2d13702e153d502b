/*
 * Passes a successfully loaded bitmap to callback with the "poster" tag, using PosterRunnable;
 * load failures are ignored.
 */
package com.syvonix.lib.applet.media.video.listener

import android.graphics.Bitmap
import com.syvonix.lib.applet.modules.imageloader.BitmapCallback
import com.syvonix.lib.applet.display.MainHandler

class CoverLoadCallback(playerContext: PlayerContext, internal val callback: (Bitmap, String) -> Unit) : BitmapCallback {

    override fun onLoadSuccess(r: Bitmap) {
        // Posting to the main handler makes callback run on the main thread rather than on the
        // loader's thread.
        MainHandler.getHandler().post(PosterRunnable(this, r))
    }

    override fun onLoadFailure() {
    }
}
