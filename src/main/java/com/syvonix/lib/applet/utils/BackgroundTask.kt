package com.syvonix.lib.applet.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * Runs a block on a worker thread, then hands its result to onSuccess, or what it threw to
 * onError, on the main thread.
 */
class BackgroundTask<T> private constructor(private val block: () -> T) {
    /**
     * Set these before start; they are read on the main thread with no lock.
     */
    private var onSuccess: ((T) -> Unit)? = null
    private var onError: ((Throwable) -> Unit)? = null

    fun onSuccess(callback: (T) -> Unit): BackgroundTask<T> = apply { onSuccess = callback }

    fun onError(callback: (Throwable) -> Unit): BackgroundTask<T> = apply { onError = callback }

    fun start() {
        executor.execute {
            // runCatching takes every Throwable, errors included, and hands it to onError.
            val result = runCatching(block)
            mainHandler.post {
                result.fold({ onSuccess?.invoke(it) }, { onError?.invoke(it) })
            }
        }
    }

    companion object {
        /**
         * A cached pool: threads are unbounded, and idle ones are reused.
         */
        private val executor = Executors.newCachedThreadPool()
        private val mainHandler = Handler(Looper.getMainLooper())

        fun <T> run(block: () -> T): BackgroundTask<T> = BackgroundTask(block)
    }
}
