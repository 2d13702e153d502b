package com.syvonix.lib.applet.modules.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.webkit.URLUtil
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.Executors

/**
 * Decodes an image from a network URL or a local path on a worker thread and hands the bitmap to
 * the callback there (callers post to the main thread themselves).
 */
class ImageLoader private constructor(private val context: Context) {

    /**
     * Returns at once. Exactly one callback method runs for each call, on a pool thread, so UI
     * work must be posted.
     */
    fun load(source: String, callback: BitmapCallback) {
        executor.execute {
            // Any Throwable, out-of-memory included, becomes onLoadFailure instead of escaping the
            // pool thread.
            val bitmap = try {
                decode(source)
            } catch (t: Throwable) {
                null
            }
            if (bitmap != null) callback.onLoadSuccess(bitmap) else callback.onLoadFailure()
        }
    }

    private fun decode(source: String): Bitmap? {
        // Anything that is not http or https is read as a file path; a file that can't be read or
        // decoded gives null.
        if (!URLUtil.isNetworkUrl(source)) {
            return BitmapFactory.decodeFile(source)
        }
        // use closes the response whatever happens; a non-2xx reply gives null without decoding.
        client.newCall(Request.Builder().url(source).build()).execute().use { response ->
            val body = response.body() ?: return null
            return if (response.isSuccessful) BitmapFactory.decodeStream(body.byteStream()) else null
        }
    }

    companion object {
        private val executor = Executors.newCachedThreadPool()
        /**
         * Created on the first network load only.
         */
        private val client by lazy { OkHttpClient() }

        /**
         * get makes a new loader on each call, but all of them share this pool and client. The
         * application context is kept when there is one, so a loader does not hold an activity.
         */
        @JvmStatic
        fun get(context: Context): ImageLoader = ImageLoader(context.applicationContext ?: context)
    }
}
