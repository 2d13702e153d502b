/*
 * Callbacks for one drawing action: onCreate and onPrepare get the paint, onDraw paints onto a
 * canvas, and onRecycle lets it free what it holds.
 */
package com.syvonix.lib.applet.canvas.draw.step;

import android.graphics.Canvas;

import com.syvonix.lib.applet.canvas.ctx2d.DrawPaint;

import org.jetbrains.annotations.NotNull;

public interface DrawAction {
    void onCreate(@NotNull DrawPaint paint);

    void onPrepare(@NotNull DrawPaint paint);

    void onDraw(@NotNull Canvas canvas, @NotNull DrawPaint paint);

    void onRecycle();
}
