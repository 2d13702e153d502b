/*
 * DrawAction whose four callbacks all do nothing, for places where an action is required but
 * nothing should be drawn, prepared or released.
 */
package com.syvonix.lib.applet.canvas.draw.step;

import android.graphics.Canvas;

import com.syvonix.lib.applet.canvas.ctx2d.DrawPaint;

import org.jetbrains.annotations.NotNull;

public class EmptyDrawAction implements DrawAction {
    @Override
    public void onCreate(@NotNull DrawPaint paint) {

    }

    @Override
    public void onPrepare(@NotNull DrawPaint paint) {

    }

    @Override
    public void onDraw(@NotNull Canvas canvas, @NotNull DrawPaint paint) {

    }

    @Override
    public void onRecycle() {

    }
}
