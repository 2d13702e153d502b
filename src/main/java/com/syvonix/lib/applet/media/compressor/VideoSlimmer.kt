package com.syvonix.lib.applet.media.compressor

import java.io.File

/**
 * Compresses a video to the size and bitrate of a CompressOptions (H.264 in an MP4, the audio
 * copied as it is), on a worker thread; the callback hears of it on that thread.
 */
object VideoSlimmer {

    interface SlimCallback {
        fun onStart()

        fun onSuccess(outFile: File)

        fun onError(throwable: Throwable?)

        fun onCancel()

        /** percent of the source done (0-100), time spent so far in ms. */
        fun onProgress(percent: Float, time: Long)

        /** After onSuccess, with the time the compression took in ms. */
        fun onComplete(timeCost: Long)
    }

    fun compress(srcPath: String, dstPath: String, options: CompressOptions, callback: SlimCallback): VideoSlimTask =
        VideoSlimTask(srcPath, dstPath, options, callback).also { it.start() }
}
