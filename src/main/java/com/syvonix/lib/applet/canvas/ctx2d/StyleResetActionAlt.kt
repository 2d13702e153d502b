package com.syvonix.lib.applet.canvas.ctx2d

import com.syvonix.lib.applet.canvas.style.Style2

/**
 * Same behaviour as StyleResetAction: it only recycles the style.
 */
internal object StyleResetActionAlt {
    fun apply(style: Style2) {
        style.recycle()
    }
}
