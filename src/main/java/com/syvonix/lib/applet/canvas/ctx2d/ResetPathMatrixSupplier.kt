/*
 * Hands out a newly built identity Matrix on every call.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Matrix

internal object ResetPathMatrixSupplier : (() -> Matrix) {
    override fun invoke(): Matrix {
        return Matrix()
    }
}
