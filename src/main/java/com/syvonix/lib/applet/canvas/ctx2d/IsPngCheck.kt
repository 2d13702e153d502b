/*
 * Reports whether the format string equals "png" exactly, so "PNG" gives false.
 */
package com.syvonix.lib.applet.canvas.ctx2d

internal class IsPngCheck(private val format: String) : () -> Boolean {
    fun isPng(): Boolean {
        return format == "png"
    }

    override fun invoke(): Boolean {
        return isPng()
    }
}
