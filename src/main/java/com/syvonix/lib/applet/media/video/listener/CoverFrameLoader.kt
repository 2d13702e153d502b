/*
 * Opens a MediaMetadataRetriever on the url, takes the frame at time zero, releases the retriever
 * and returns that frame, which may be null.
 */
package com.syvonix.lib.applet.media.video.listener

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.util.Patterns
import com.syvonix.lib.applet.media.camera.CameraUtilsKt.closeCompat as closeRetriever

// Reads the first frame of the video at url.
internal class CoverFrameLoader(private val url: String) : () -> Bitmap? {

    override fun invoke(): Bitmap? {
        val retriever = MediaMetadataRetriever()
        // Strings matching the web URL pattern go to the overload that takes request headers, here
        // an empty map. Any other string goes to the single-argument overload as a local path.
        if (Patterns.WEB_URL.matcher(url).matches()) {
            retriever.setDataSource(url, mutableMapOf<String, String>())
        } else {
            retriever.setDataSource(url)
        }
        val bitmap = retriever.getFrameAtTime(0)
        closeRetriever(retriever)
        return bitmap
    }
}
