/*
 * Returns a new identity Matrix each time it is invoked.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Matrix

internal object ClosePathMatrixSupplier : (() -> Matrix) {
    override fun invoke(): Matrix {
        return Matrix()
    }
}
