package com.syvonix.lib.applet.canvas.style;

import android.content.Context;

import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext;
import com.syvonix.lib.applet.canvas.ctx2d.DrawPaint;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;

@Metadata(bv = {1, 0, 3}, d1 = "\0.\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0006\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\b \u0018\0 \u00132\u00020\u0001:\u0001\u0013B\u0015\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\u0002\u0010\u0006J\b\u0010\u000b\u001a\u00020\fH&J\u0018\u0010\r\u001a\u00020\f2\u0006\u0010\u000e\u001a\u00020\u000f2\u0006\u0010\u0010\u001a\u00020\u0011H&J\u0018\u0010\u0012\u001a\u00020\f2\u0006\u0010\u000e\u001a\u00020\u000f2\u0006\u0010\u0010\u001a\u00020\u0011H&R\u0011\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\b\n\0\u001a\u0004\b\u0007\u0010\bR\u0011\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\b\n\0\u001a\u0004\b\t\u0010\n\u00a8\u0006\u0014", d2 = {"Lcom/syvonix/lib/applet/page/components/canvas/_2d/style/Style;", "", "canvasContext", "Lcom/syvonix/lib/applet/page/components/canvas/_2d/Canvas2DContext;", "type", "", "(Lcom/syvonix/lib/applet/page/components/canvas/_2d/Canvas2DContext;Ljava/lang/String;)V", "getCanvasContext", "()Lcom/syvonix/lib/applet/page/components/canvas/_2d/Canvas2DContext;", "getType", "()Ljava/lang/String;", "recycle", "", "setFillStyle", "context", "Landroid/content/Context;", "paint", "Lcom/syvonix/lib/applet/page/components/canvas/_2d/MyPaint;", "setStrokeStyle", "Companion", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public abstract class Style {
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

    public abstract void recycle();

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
                    int hashCode = type.hashCode();
                    if (hashCode != -1102672091) {
                        if (hashCode != -1039745817) {
                            if (hashCode != -938579425) {
                                if (hashCode == -791090288 && type.equals("pattern")) {
                                    String image = style.getString(1);
                                    Intrinsics.checkExpressionValueIsNotNull((Object) image, "style.getString(1)");
                                    String repetition = style.getString(2);
                                    Intrinsics.checkExpressionValueIsNotNull((Object) repetition, "style.getString(2)");
                                    return new CanvasPaint(canvasContext, type, image, repetition);
                                }
                            } else if (type.equals("radial")) {
                                JSONArray positions = style.optJSONArray(1);
                                Intrinsics.checkExpressionValueIsNotNull(positions, "style.optJSONArray(1)");
                                JSONArray stops = style.optJSONArray(2);
                                Intrinsics.checkExpressionValueIsNotNull(stops, "style.optJSONArray(2)");
                                return new GradientStyle(canvasContext, type, positions, stops);
                            }
                        } else if (type.equals("normal")) {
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
                StringBuilder sb = new StringBuilder();
                sb.append("Create Style(");
                sb.append(type);
                sb.append(") error, unknown type(");
                sb.append(type);
                sb.append(").");
                throw new IllegalArgumentException(sb.toString());
            } catch (Throwable thrown) {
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
