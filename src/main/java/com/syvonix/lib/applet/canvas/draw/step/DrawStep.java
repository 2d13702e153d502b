/*
 * A named drawing unit that can be executed, drawn onto a canvas and recycled.
 */
package com.syvonix.lib.applet.canvas.draw.step;

import android.graphics.Canvas;

import org.jetbrains.annotations.NotNull;

public interface DrawStep {
    void setName(@NotNull String name);

    void recycle();

    @NotNull
    String getName();

    void draw(@NotNull Canvas canvas);

    void execute();
}
