/*
 * Wraps a file callback so each invocation passes the file straight through.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import java.io.File

internal class FileCallbackWrapper(private val callback: (File) -> Unit) : (File) -> Unit {
    fun accept(file: File) {
        callback(file)
    }

    override fun invoke(file: File) {
        accept(file)
    }
}
