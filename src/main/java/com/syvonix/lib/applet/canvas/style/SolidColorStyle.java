/*
 * Holds one color parsed from a JSON [r, g, b, a] array at construction and applies it unchanged
 * as either the fill color or the stroke color of a DrawPaint.
 */
package com.syvonix.lib.applet.canvas.style;

import android.content.Context;
import android.graphics.Color;

import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext;
import com.syvonix.lib.applet.canvas.ctx2d.DrawPaint;
import com.syvonix.lib.applet.display.JsonUtils;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;

public final class SolidColorStyle extends Style {
    /**
     * Packed ARGB value, fixed for the style's lifetime, so fill and stroke calls never reparse
     * the JSON.
     */
    private final int color;

    public SolidColorStyle(@org.jetbrains.annotations.NotNull Canvas2DContext canvasContext, @org.jetbrains.annotations.NotNull String type, @org.jetbrains.annotations.NotNull JSONArray colorJA) {
        super(canvasContext, type);
        Intrinsics.checkParameterIsNotNull(canvasContext, "canvasContext");
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(colorJA, "colorJA");
        // Color.argb takes alpha first, so index 3 supplies alpha and 0 to 2 supply red, green,
        // blue; [255, 0, 0, 255] yields opaque red 0xFFFF0000, assuming getInt returns the stored
        // numbers.
        this.color = Color.argb(JsonUtils.getInt(colorJA, 3), JsonUtils.getInt(colorJA, 0), JsonUtils.getInt(colorJA, 1), JsonUtils.getInt(colorJA, 2));
    }

    /**
     * Nothing to release, since the style owns only an int.
     */
    @Override
    public void recycle() {
    }

    @Override
    public void setFillStyle(@org.jetbrains.annotations.NotNull Context context, @org.jetbrains.annotations.NotNull DrawPaint paint) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(paint, "paint");
        paint.setFillColor(this.color);
    }

    @Override
    public void setStrokeStyle(@org.jetbrains.annotations.NotNull Context context, @org.jetbrains.annotations.NotNull DrawPaint paint) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(paint, "paint");
        paint.setStrokeColor(this.color);
    }
}
