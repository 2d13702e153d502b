/*
 * Wraps a DrawPaint as a one-argument Kotlin function that installs whatever Shader it receives as
 * the paint's stroke shader and returns Unit.
 */
package com.syvonix.lib.applet.canvas.style;

import android.graphics.Shader;

import com.syvonix.lib.applet.canvas.ctx2d.DrawPaint;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class StrokeShaderAdapter extends Lambda implements Function1 {
    final DrawPaint paint;

    public final void setStrokeShader(@org.jetbrains.annotations.NotNull Shader shader) {
        Intrinsics.checkParameterIsNotNull(shader, "placeholder");
        this.paint.setStrokeShader(shader);
    }

    /**
     * The untyped entry point casts its argument to Shader, so any other type fails with
     * ClassCastException before the paint is touched.
     */
    @Override
    public Object invoke(Object obj) {
        setStrokeShader((Shader) obj);
        return Unit.INSTANCE;
    }

    StrokeShaderAdapter(DrawPaint drawPaint) {
        super(1);
        this.paint = drawPaint;
    }
}
