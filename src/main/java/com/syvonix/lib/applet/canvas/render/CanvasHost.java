/*
 * Contract for a view that hosts a canvas: its context, pixel size, an id, a bitmap snapshot of
 * the drawing and a way to request a redraw.
 */
package com.syvonix.lib.applet.canvas.render;

import android.content.Context;
import android.graphics.Bitmap;

import org.jetbrains.annotations.NotNull;

public interface CanvasHost {
    @NotNull
    Context getContext();

    @NotNull
    Bitmap getBitmap();

    @NotNull
    CanvasContext getCanvasContext();

    @NotNull
    String getCanvasId();

    int getWidth();
    int getHeight();
    void requestRedraw();
}
