/*
 * Prints a throwable's stack trace, then passes it on to the wrapped error callback.
 */
package com.syvonix.lib.applet.canvas.ctx2d

internal class ErrorCallbackWrapper(private val callback: (Throwable) -> Unit) : (Throwable) -> Unit {
    fun logAndForward(t: Throwable) {
        t.printStackTrace()
        callback(t)
    }

    override fun invoke(t: Throwable) {
        logAndForward(t)
    }
}
