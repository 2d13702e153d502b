/*
 * A mutable 2D vector that caches its length and unit vector, recomputing both on every
 * setComponents call, and offers the sign, dot product and angle helpers that the path's corner
 * geometry relies on.
 */
package com.syvonix.lib.applet.canvas.vector;

import android.graphics.PointF;

import org.jetbrains.annotations.NotNull;

public final class VectorLineF {

    private float length;

    /**
     * Updated in place; for a zero vector both parts are 0/0, which is NaN, and this is also the
     * state after the no-argument constructor.
     */
    @NotNull
    private final PointF unitVector;

    private float xComponent;

    private float yComponent;

    private final float computeLength() {
        return (float) Math.sqrt((float) Math.pow(this.getXComponent(), (double) 2) + (float) Math.pow(this.getYComponent(), (double) 2));
    }

    public final float getLength() {
        return this.length;
    }

    @NotNull
    public final PointF getUnitVector() {
        return this.unitVector;
    }

    public final float getXComponent() {
        return this.xComponent;
    }

    public final float getYComponent() {
        return this.yComponent;
    }

    public final int getSignX() {
        int sign;
        if (this.getXComponent() == 0.0F) {
            sign = 0;
        } else {
            // Dividing by the absolute value gives ±1; for example -3.5 / 3.5 = -1.
            sign = (int) (this.getXComponent() / (float) Math.abs(this.getXComponent()));
        }

        return sign;
    }

    public final int getSignY() {
        int sign;
        if (this.getYComponent() == 0.0F) {
            sign = 0;
        } else {
            sign = (int) (this.getYComponent() / (float) Math.abs(this.getYComponent()));
        }

        return sign;
    }

    @Override
    @NotNull
    public String toString() {
        return "VectorLineF(x=" + this.getXComponent() + ", y=" + this.getYComponent() + ")";
    }

    public final void setComponents(float x, float y) {
        this.xComponent = x;
        this.yComponent = y;
        this.length = this.computeLength();
        this.unitVector.set(x / this.getLength(), y / this.getLength());
    }

    public final float dotProduct(@NotNull VectorLineF line) {
        return this.getXComponent() * line.getXComponent() + this.getYComponent() * line.getYComponent();
    }

    public final float angleBetween(@NotNull VectorLineF line) {
        // acos returns radians in [0, π]; for example, (1,0) and (0,1) have a dot product of 0,
        // giving π/2. The lengths are recomputed here rather than read from the cache.
        return (float) Math.acos(this.dotProduct(line) / (this.computeLength() * line.computeLength()));
    }

    public VectorLineF(float x, float y) {
        this.unitVector = new PointF();
        this.setComponents(x, y);
    }

    public VectorLineF() {
        this(0.0F, 0.0F);
    }

    public final void setFromPoints(@NotNull PointF from, @NotNull PointF to) {
        // The vector points from `from` toward `to`.
        this.setComponents(to.x - from.x, to.y - from.y);
    }

    public final float angleBetweenDegrees(@NotNull VectorLineF line) {
        return (float) Math.toDegrees((double) this.angleBetween(line));
    }
}
