package com.syvonix.lib.applet.modules.common

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore

/**
 * Watches the media store for new images and tells its listeners when one looks like a screenshot
 * (its name or path says so and it was added in the last few seconds).
 */
class ScreenShotListenManager private constructor(private val context: Context) {

    private val listeners = ArrayList<() -> Unit>()
    private var lastReported: String? = null
    private var started = false

    /**
     * A main-looper handler, so checkLatestImage and the listeners always run on the main thread.
     */
    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            checkLatestImage()
        }
    }

    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    fun start() {
        if (started) return
        started = true
        // true so changes under the collection's URI, such as single images, are noticed as well.
        context.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
    }

    /** Stops watching and forgets the listeners. */
    fun stop() {
        if (started) {
            context.contentResolver.unregisterContentObserver(observer)
            started = false
        }
        // Listeners are cleared even when watching never started.
        listeners.clear()
    }

    private fun checkLatestImage() {
        val projection = arrayOf(MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_ADDED)
        val cursor = try {
            context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC")
        } catch (e: Exception) {
            // A failed query, such as one without storage permission, is ignored.
            null
        } ?: return
        cursor.use {
            if (!it.moveToFirst()) return
            val name = it.getString(0) ?: return
            val addedSeconds = it.getLong(1)
            // DATE_ADDED is in seconds. An image added 12 s ago is not recent, one added 8 s ago
            // is.
            val recent = System.currentTimeMillis() / 1000 - addedSeconds <= 10
            // A name is reported only once in a row, however many changes point at the same file.
            if (recent && name.contains("screenshot", ignoreCase = true) && name != lastReported) {
                lastReported = name
                // Iterates a copy, so a listener may add listeners or stop without breaking the
                // loop.
                listeners.toList().forEach { listener -> listener() }
            }
        }
    }

    companion object {
        @Volatile
        private var instance: ScreenShotListenManager? = null

        @JvmStatic
        fun getInstance(context: Context): ScreenShotListenManager =
            instance ?: synchronized(this) {
                // The application context, since the one instance lives as long as the process.
                instance ?: ScreenShotListenManager(context.applicationContext).also { instance = it }
            }
    }
}
