/*
 * Composite DrawStep that forwards recycle, draw and execute to every child in list order, with a
 * name of its own that the children do not see.
 */
package com.syvonix.lib.applet.canvas.draw.step;

import android.graphics.Canvas;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class DrawStepGroup implements DrawStep {

    private final List<DrawStep> steps;
    /**
     * Empty until setName is called.
     */
    @NotNull
    private String name = "";

    public DrawStepGroup(@NotNull List<? extends DrawStep> steps) {
        Intrinsics.checkParameterIsNotNull(steps, "steps");
        // Keeps the caller's list by reference, so later changes to that list change the group;
        // the cast only drops the wildcard.
        this.steps = (List<DrawStep>) steps;
    }


    @Override
    public void setName(@NotNull String name) {
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;

    }

    @Override
    public void recycle() {
        for (DrawStep it : steps) {
            it.recycle();
        }
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public void draw(@NotNull Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        for (DrawStep step : steps) {
            step.draw(canvas);
        }
    }

    @Override
    public void execute() {
        for (DrawStep step : steps) {
            step.execute();
        }
    }
}
