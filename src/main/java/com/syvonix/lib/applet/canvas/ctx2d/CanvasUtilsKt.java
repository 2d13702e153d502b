/*
 * Erases every pixel of the given canvas to transparent, since CLEAR mode ignores the color.
 */
package com.syvonix.lib.applet.canvas.ctx2d;

import android.graphics.Canvas;
import android.graphics.PorterDuff;

import org.jetbrains.annotations.NotNull;

public final class CanvasUtilsKt {
    public static final void clearCanvas(@NotNull Canvas canvas) {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    }
}
