/*
 * Recycles the given style, doing the same work as StyleResetAction.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import com.syvonix.lib.applet.canvas.style.Style

internal object StyleResetActionAlt {
    fun apply(style: Style) {
        style.recycle()
    }
}
