/*
 * Defines a canvas paint style bound to a Canvas2DContext and a type string that can apply itself
 * to a DrawPaint as fill or stroke. The nested Factory reads a JSON array whose first element
 * names the type and builds the matching subclass: solid color for "normal", gradient for "linear"
 * and "radial", pattern for "pattern". Styles come from the shared FACTORY instance; setFillStyle
 * or setStrokeStyle then configure a paint, and recycle lets a subclass release what it holds.
 */
package com.syvonix.lib.applet.canvas.style;

import android.content.Context;

import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext;
import com.syvonix.lib.applet.canvas.ctx2d.DrawPaint;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;

public abstract class Style {
    /**
     * Single shared factory, built through the marker constructor, which delegates to the private
     * one.
     */
    public static final Factory FACTORY = new Factory(null);
    @org.jetbrains.annotations.NotNull
    private final Canvas2DContext canvasContext;
    @org.jetbrains.annotations.NotNull
    private final String type;

    public Style(@org.jetbrains.annotations.NotNull Canvas2DContext canvasContext, @org.jetbrains.annotations.NotNull String type) {
        Intrinsics.checkParameterIsNotNull(canvasContext, "canvasContext");
        Intrinsics.checkParameterIsNotNull(type, "type");
        this.canvasContext = canvasContext;
        this.type = type;
    }

    @org.jetbrains.annotations.NotNull
    public final Canvas2DContext getCanvasContext() {
        return this.canvasContext;
    }

    @org.jetbrains.annotations.NotNull
    public final String getType() {
        return this.type;
    }

    /**
     * SolidColorStyle and GradientStyle both implement this as a no-op.
     */
    public abstract void recycle();

    /**
     * Implementations put their color or shader on the paint's fill side; the Context is passed
     * through for subclasses that need one.
     */
    public abstract void setFillStyle(@org.jetbrains.annotations.NotNull Context context, @org.jetbrains.annotations.NotNull DrawPaint paint);

    public abstract void setStrokeStyle(@org.jetbrains.annotations.NotNull Context context, @org.jetbrains.annotations.NotNull DrawPaint paint);

    public static final class Factory {
        private Factory() {
        }

        @org.jetbrains.annotations.NotNull
        public final Style create(@org.jetbrains.annotations.NotNull Canvas2DContext canvasContext, @org.jetbrains.annotations.NotNull JSONArray style) {
            try {
                Intrinsics.checkParameterIsNotNull(canvasContext, "canvasContext");
                Intrinsics.checkParameterIsNotNull(style, "style");
                String type = style.getString(0);
                if (type != null) {
                    // Hash comparison narrows the candidates and equals confirms, so only the four
                    // exact lowercase names are accepted.
                    int hashCode = type.hashCode();
                    if (hashCode != -1102672091) {
                        if (hashCode != -1039745817) {
                            if (hashCode != -938579425) {
                                if (hashCode == -791090288 && type.equals("pattern")) {
                                    String image = style.getString(1);
                                    Intrinsics.checkExpressionValueIsNotNull(image, "style.getString(1)");
                                    String repetition = style.getString(2);
                                    Intrinsics.checkExpressionValueIsNotNull(repetition, "style.getString(2)");
                                    return new PatternStyle(canvasContext, type, image, repetition);
                                }
                            } else if (type.equals("radial")) {
                                // optJSONArray yields null for a missing or non-array element,
                                // which the next check turns into an exception, so both arrays
                                // must be present here; their contents are checked only when the
                                // shader is first built.
                                JSONArray positions = style.optJSONArray(1);
                                Intrinsics.checkExpressionValueIsNotNull(positions, "style.optJSONArray(1)");
                                JSONArray stops = style.optJSONArray(2);
                                Intrinsics.checkExpressionValueIsNotNull(stops, "style.optJSONArray(2)");
                                return new GradientStyle(canvasContext, type, positions, stops);
                            }
                        } else if (type.equals("normal")) {
                            // Unlike the gradients, getJSONArray throws JSONException at once if
                            // the color is missing, and SolidColorStyle parses the color in its
                            // constructor.
                            JSONArray color = style.getJSONArray(1);
                            Intrinsics.checkExpressionValueIsNotNull(color, "style.getJSONArray(1)");
                            return new SolidColorStyle(canvasContext, type, color);
                        }
                    } else if (type.equals("linear")) {
                        JSONArray positions = style.optJSONArray(1);
                        Intrinsics.checkExpressionValueIsNotNull(positions, "style.optJSONArray(1)");
                        JSONArray stops = style.optJSONArray(2);
                        Intrinsics.checkExpressionValueIsNotNull(stops, "style.optJSONArray(2)");
                        return new GradientStyle(canvasContext, type, positions, stops);
                    }
                }
                // For example ["dashed"] ends here with IllegalArgumentException "Create
                // Style(dashed) error, unknown type(dashed)."
                StringBuilder sb = new StringBuilder();
                sb.append("Create Style(");
                sb.append(type);
                sb.append(") error, unknown type(");
                sb.append(type);
                sb.append(").");
                throw new IllegalArgumentException(sb.toString());
            } catch (Throwable thrown) {
                // Passes JSONException from getString or getJSONArray, and the exception above,
                // through unchanged.
                throw rethrow(thrown);
            }
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        // Rethrows any throwable, checked ones included, without declaring it.
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
