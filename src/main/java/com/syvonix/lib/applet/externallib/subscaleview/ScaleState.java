/*
 * Holds an immutable, serializable snapshot of a scale value, a center point and an int type. The
 * center is kept as two floats instead of a PointF, and getCenter builds a new PointF on each
 * call, so callers cannot change the stored center.
 */
package com.syvonix.lib.applet.externallib.subscaleview;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class ScaleState implements Serializable {
    private final float scale;
    private final float centerX;
    private final float centerY;
    private final int type;

    public ScaleState(float scale, @NonNull PointF center, int type) {
        this.scale = scale;
        this.centerX = center.x;
        this.centerY = center.y;
        this.type = type;
    }

    @NonNull
    public PointF getCenter() {
        return new PointF(centerX, centerY);
    }

    public int getType() {
        return type;
    }

    public float getScale() {
        return scale;
    }
}
