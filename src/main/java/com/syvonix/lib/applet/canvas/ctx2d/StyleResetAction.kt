/*
 * Resets a style by calling its recycle method, with no canvas or paint involved.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import com.syvonix.lib.applet.canvas.style.Style

internal object StyleResetAction {
    fun apply(style: Style) {
        style.recycle()
    }
}
