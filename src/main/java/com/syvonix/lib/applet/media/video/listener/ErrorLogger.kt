/*
 * A function object that prints the stack trace of any throwable passed to it.
 */
package com.syvonix.lib.applet.media.video.listener

internal object ErrorLogger : (Throwable) -> Unit {

    fun printError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    override fun invoke(throwable: Throwable) {
        printError(throwable)
    }
}
