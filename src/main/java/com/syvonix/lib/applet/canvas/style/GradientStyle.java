/*
 * Turns a linear or radial gradient description, kept as raw JSON position and color-stop arrays,
 * into an Android Shader and installs it on a DrawPaint as fill or stroke shader. ensureGradient
 * builds the shader on the first setFillStyle or setStrokeStyle call and caches it, so both roles
 * share one instance and later calls skip parsing. Malformed JSON or an unknown type is therefore
 * reported on first use, not at construction.
 */
package com.syvonix.lib.applet.canvas.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext;
import com.syvonix.lib.applet.canvas.ctx2d.DrawPaint;
import com.syvonix.lib.applet.display.JsonUtils;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;

public final class GradientStyle extends Style {
    /**
     * Null until ensureGradient succeeds; a failed build leaves it null, so each later call
     * retries and fails the same way.
     */
    private Shader gradient;
    /**
     * Linear reads [x0, y0, x1, y1]; radial reads [centerX, centerY, radius], matching the
     * argument order of the Android gradient constructors.
     */
    private final JSONArray positions;
    /**
     * Each entry is [offset, [r, g, b, a]]; offsets become the shader's stop positions and colors
     * its stop colors, index for index.
     */
    private final JSONArray stops;

    public GradientStyle(@org.jetbrains.annotations.NotNull Canvas2DContext canvasContext, @org.jetbrains.annotations.NotNull String type, @org.jetbrains.annotations.NotNull JSONArray positionJA, @org.jetbrains.annotations.NotNull JSONArray stopJA) {
        super(canvasContext, type);
        Intrinsics.checkParameterIsNotNull(canvasContext, "canvasContext");
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(positionJA, "positionJA");
        Intrinsics.checkParameterIsNotNull(stopJA, "stopJA");
        this.positions = positionJA;
        this.stops = stopJA;
    }

    private final void ensureGradient(Context context) {
        try {
            Shader shader;
            if (this.gradient == null) {
                String type = getType();
                // The string hash is only a prefilter; equals still decides, so a different type
                // with a colliding hash falls through to the error.
                int hashCode = type.hashCode();
                if (hashCode != -1102672091) {
                    if (hashCode == -938579425 && type.equals("radial")) {
                        int length = this.stops.length();
                        float[] offsets = new float[length];
                        int[] colors = new int[length];
                        for (int i = 0; i < length; i++) {
                            JSONArray stop = this.stops.getJSONArray(i);
                            offsets[i] = (float) stop.getDouble(0);
                            JSONArray rgba = stop.getJSONArray(1);
                            Intrinsics.checkExpressionValueIsNotNull(rgba, "rgba");
                            // Alpha comes from index 3 because Color.argb takes alpha first; a
                            // stop [0.5, [0, 0, 255, 128]] puts half-transparent blue at the
                            // midpoint, assuming getInt returns the stored numbers.
                            colors[i] = Color.argb(JsonUtils.getInt(rgba, 3), JsonUtils.getInt(rgba, 0), JsonUtils.getInt(rgba, 1), JsonUtils.getInt(rgba, 2));
                        }
                        this.positions.length();
                        // CLAMP repeats the edge colors beyond the radius, as the linear branch
                        // does past its end points.
                        shader = new RadialGradient((float) this.positions.getDouble(0), (float) this.positions.getDouble(1), (float) this.positions.getDouble(2), colors, offsets, Shader.TileMode.CLAMP);
                        this.gradient = shader;
                        return;
                    }
                } else if (type.equals("linear")) {
                    int length = this.stops.length();
                    float[] offsets = new float[length];
                    int[] colors = new int[length];
                    for (int i = 0; i < length; i++) {
                        JSONArray stop = this.stops.getJSONArray(i);
                        offsets[i] = (float) stop.getDouble(0);
                        JSONArray rgba = stop.getJSONArray(1);
                        Intrinsics.checkExpressionValueIsNotNull(rgba, "rgba");
                        colors[i] = Color.argb(JsonUtils.getInt(rgba, 3), JsonUtils.getInt(rgba, 0), JsonUtils.getInt(rgba, 1), JsonUtils.getInt(rgba, 2));
                    }
                    // Positions are read as x0, y0, x1, y1; the linear gradient clamps past its
                    // end points.
                    shader = new LinearGradient((float) this.positions.getDouble(0), (float) this.positions.getDouble(1), (float) this.positions.getDouble(2), (float) this.positions.getDouble(3), colors, offsets, Shader.TileMode.CLAMP);
                    this.gradient = shader;
                    return;
                }
                // Reached for any type other than linear or radial; "conic" gives "Create
                // GradientStyle(conic, ..., ...) error, unknown type(conic)." with both arrays
                // printed as JSON.
                StringBuilder sb = new StringBuilder();
                sb.append("Create GradientStyle(");
                sb.append(getType());
                sb.append(", ");
                sb.append(this.positions);
                sb.append(", ");
                sb.append(this.stops);
                sb.append(") error, unknown type(");
                sb.append(getType());
                sb.append(").");
                throw new IllegalArgumentException(sb.toString());
            }
        } catch (Throwable thrown) {
            // JSONException from a missing or non-numeric entry is checked, so rethrow passes it,
            // like the IllegalArgumentException above, to the caller unwrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Releases nothing; the cached shader and the JSON arrays stay referenced until the style
     * itself is dropped.
     */
    @Override
    public void recycle() {
    }

    @Override
    public void setFillStyle(@org.jetbrains.annotations.NotNull Context context, @org.jetbrains.annotations.NotNull DrawPaint paint) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(paint, "paint");
        ensureGradient(context);
        Shader shader = this.gradient;
        // ensureGradient either sets gradient or throws, so this guard is not expected to fire.
        if (shader == null) {
            Intrinsics.throwUninitializedPropertyAccessException("gradient");
        }
        paint.setFillShader(shader);
    }

    @Override
    public void setStrokeStyle(@org.jetbrains.annotations.NotNull Context context, @org.jetbrains.annotations.NotNull DrawPaint paint) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(paint, "paint");
        // Same cached shader as for fill, so using the style for stroke after fill never rebuilds
        // it.
        ensureGradient(context);
        Shader shader = this.gradient;
        if (shader == null) {
            Intrinsics.throwUninitializedPropertyAccessException("gradient");
        }
        paint.setStrokeShader(shader);
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
