/*
 * Supplies a fresh identity Matrix on each call, never a shared instance.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Matrix

internal object ClearPathMatrixSupplier : (() -> Matrix) {
    override fun invoke(): Matrix {
        return Matrix()
    }
}
