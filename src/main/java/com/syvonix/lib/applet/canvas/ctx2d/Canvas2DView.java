/*
 * Android view that hosts a 2D drawing context. It owns one Canvas2DContext, built with this view
 * as its host, and hands it each draw pass and each size change. Redraw requests may come from any
 * thread and are routed to invalidate or postInvalidate. getBitmap takes a snapshot by running the
 * view's own draw into an offscreen bitmap, and the canvas id comes from the view tag.
 */
package com.syvonix.lib.applet.canvas.ctx2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.syvonix.lib.applet.display.CommonUtils;
import com.syvonix.lib.applet.display.ContextScreenKt;
import com.syvonix.lib.applet.canvas.render.CanvasHost;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Canvas2DView extends View implements CanvasHost {
    @NotNull
    private final Canvas2DContext canvasContext = new Canvas2DContext(this);

    public Canvas2DView(@Nullable Context context) {
        super(context);
        RectF rect = new RectF();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(ContextScreenKt.dp2pixels(getContext(), 1));
        paint.setTextSize(ContextScreenKt.dp2pixels(getContext(), 8));
        paint.setPathEffect(new DashPathEffect(new float[]{ContextScreenKt.dp2pixels(getContext(), 4), ContextScreenKt.dp2pixels(getContext(), 4)}, 0));

        float radius = ContextScreenKt.dp2pixels(getContext(), 8);
        // A hardware layer keeps the rendered content in an offscreen GPU layer between redraws.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public void requestRedraw() {
        // invalidate may only be called on the UI thread; postInvalidate queues the same request
        // from any other thread.
        if (CommonUtils.isMainThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @NotNull
    @Override
    public Bitmap getBitmap() {
        // The bitmap is sized to the view, and createBitmap throws while width or height is still
        // zero, as before the first layout; draw fills it through onDraw.
        Bitmap canvasBmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBmp);
        this.draw(canvas);
        return canvasBmp;
    }

    @NotNull
    public final Canvas2DContext getCanvasContext() {
        return canvasContext;
    }

    @NotNull
    @Override
    public String getCanvasId() {
        // A null tag, or a tag whose toString gives null, yields the id "default".
        Object tag = getTag();
        String id = tag != null ? tag.toString() : null;
        return id != null ? id : "default";
    }

    @Override
    protected void onDraw(@Nullable Canvas canvas) {
        if (canvas != null) {
            canvasContext.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The context gets the new pixel size after the view has recorded it, so it can size its
        // drawing to w by h.
        canvasContext.onSizeChanged(w, h);
    }

    static {
        new Canvas2DView.Companion(null);
    }

    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
