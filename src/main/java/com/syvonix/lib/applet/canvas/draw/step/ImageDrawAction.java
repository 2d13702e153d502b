/*
 * Loads one image, from a network URL or from a local path resolved in the constructor, and draws
 * it through the subclass's onDrawImage using a source and a destination rectangle. execute parses
 * position and size arguments into fields, then starts the load. On success it stores the bitmap,
 * fills srcRect and dstRectF, and posts the bitmap to the caller's callback on the main thread.
 * onDraw does nothing until a bitmap has arrived, and nothing again after onRecycle. A failed load
 * stores nothing and never calls the callback.
 */
package com.syvonix.lib.applet.canvas.draw.step;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.webkit.URLUtil;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.display.NumberUtils;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.modules.imageloader.BitmapCallback;
import com.syvonix.lib.applet.modules.imageloader.ImageLoader;
import com.syvonix.lib.applet.canvas.ctx2d.DrawPaint;
import com.syvonix.lib.applet.display.MainHandler;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import org.json.JSONArray;

public abstract class ImageDrawAction extends BaseDrawAction<Bitmap> {
    /**
     * Argument array as given: index 0 is the image source, and later indices are the coordinates
     * read by execute.
     */
    @NotNull
    private final JSONArray data;
    /**
     * Network URL, or the absolute local path the app config returns for any other string.
     */
    private final String source;
    /**
     * Loaded bitmap; null before a successful load and after onRecycle, which also recycles it.
     */
    private Bitmap result;
    /**
     * Source origin in bitmap pixels, truncated to int when srcRect is built; stays 0 unless nine
     * arguments are given.
     */
    private float sx;
    private float sy;
    /**
     * Source size; any value not above 0 means the crop runs to the bitmap's right or bottom edge.
     */
    private float sWidth;
    private float sHeight;
    /**
     * Destination origin on the canvas.
     */
    private float dx;
    private float dy;
    /**
     * Destination size; a value not above 0 means the full bitmap width or height, not the width
     * or height of the source crop.
     */
    private float dWidth;
    private float dHeight;
    /**
     * Reused on every load and only meaningful once result is set.
     */
    private final Rect srcRect;
    private final RectF dstRectF;

    static {
        // Creates the Companion holder, which has no members; the instance is not kept.
        new Companion();
    }

    @Override
    public void onCreate(@NotNull DrawPaint paint) {
        Intrinsics.checkParameterIsNotNull(paint, "paint");
    }

    @Override
    public void onPrepare(@NotNull DrawPaint paint) {
        Intrinsics.checkParameterIsNotNull(paint, "paint");
    }

    @Override
    public void onDraw(@NotNull Canvas canvas, @NotNull DrawPaint paint) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        Intrinsics.checkParameterIsNotNull(paint, "paint");
        // Skips drawing until a bitmap has loaded and again once it is recycled, so a draw before
        // the load finishes draws nothing.
        Bitmap bitmap = result;
        if (bitmap != null && !bitmap.isRecycled()) {
            Bitmap current = result;
            // Re-reads the field after the check; throwNpe is reached only if result was cleared
            // in between.
            if (current == null) {
                Intrinsics.throwNpe();
            }
            onDrawImage(canvas, current, srcRect, dstRectF, paint);
        }
    }

    /**
     * Reads the arguments of data, which holds [source, dx, dy], [source, dx, dy, dWidth, dHeight]
     * or [source, sx, sy, sWidth, sHeight, dx, dy, dWidth, dHeight], then loads the image and
     * passes it to onResult on the main thread.
     */
    public void execute(@NotNull Context context, @NotNull final Function1<? super Bitmap, Unit> onResult) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(onResult, "onResult");
        // Only lengths 3, 5 and 9 are parsed; any other length keeps the current values, which for
        // a fresh action are origin 0,0 and all sizes -1, and the load still runs.
        int length = data.length();
        if (length == 3) {
            // optDouble without a fallback yields NaN for a missing or non-numeric entry.
            dx = (float) data.optDouble(1);
            dy = (float) data.optDouble(2);
        } else if (length == 5) {
            dx = (float) data.optDouble(1);
            dy = (float) data.optDouble(2);
            // A missing size reads as -1, so it falls back to the bitmap size.
            dWidth = (float) (double) NumberUtils.orDefault(data.optDouble(3, -1.0), Double.valueOf(-1.0));
            dHeight = (float) (double) NumberUtils.orDefault(data.optDouble(4, -1.0), Double.valueOf(-1.0));
            FinAppTrace.d("ImageDrawAction",
                    "onCreate(" + data.length() + " dx=" + dx + ", dy=" + dy + ", dWidth=" + dWidth + ", dHeight=" + dHeight + ")");
        } else if (length == 9) {
            sx = (float) (double) NumberUtils.orDefault(data.optDouble(1, 0.0), Double.valueOf(0.0));
            sy = (float) (double) NumberUtils.orDefault(data.optDouble(2, 0.0), Double.valueOf(0.0));
            sWidth = (float) (double) NumberUtils.orDefault(data.optDouble(3, -1.0), Double.valueOf(-1.0));
            sHeight = (float) (double) NumberUtils.orDefault(data.optDouble(4, -1.0), Double.valueOf(-1.0));
            dx = (float) data.optDouble(5);
            dy = (float) data.optDouble(6);
            dWidth = (float) (double) NumberUtils.orDefault(data.optDouble(7, -1.0), Double.valueOf(-1.0));
            dHeight = (float) (double) NumberUtils.orDefault(data.optDouble(8, -1.0), Double.valueOf(-1.0));
        }
        // result and both rectangles are set inside the callback before onResult is posted, so
        // they are ready when onResult runs.
        ImageLoader.Companion.get(context).load(source, new BitmapCallback() {
            @Override
            public void onLoadSuccess(@NotNull final Bitmap r) {
                Intrinsics.checkParameterIsNotNull(r, "r");
                result = r;
                // Sizes that are not positive fall back to the size of the loaded bitmap.
                int left = (int) sx;
                int top = (int) sy;
                // Example: a 200x100 bitmap with sx=10, sy=20 and sWidth=-1 gives
                // right=(200-10)+10=200, so the crop reaches the right edge; sWidth=50 gives
                // right=60.
                int right = (sWidth <= 0 ? r.getWidth() - left : (int) sWidth) + left;
                int bottom = (sHeight <= 0 ? r.getHeight() - top : (int) sHeight) + top;
                srcRect.set(left, top, right, bottom);
                float dstLeft = dx;
                float dstTop = dy;
                // Example: dx=5 with dWidth=-1 on that 200-wide bitmap gives dstRight=205, so a
                // cropped source is stretched to the full bitmap width.
                float dstRight = (dWidth <= 0 ? r.getWidth() : dWidth) + dstLeft;
                float dstBottom = (dHeight <= 0 ? r.getHeight() : dHeight) + dstTop;
                dstRectF.set(dstLeft, dstTop, dstRight, dstBottom);
                FinAppTrace.d("ImageDrawAction",
                        "ImageDrawStep.execute srcRect=" + srcRect + " dstRectF=" + dstRectF);
                // Posting runs onResult on the main thread whatever thread the loader reports on.
                MainHandler.getHandler().post(new Runnable() {
                    @Override
                    public final void run() {
                        onResult.invoke(r);
                    }
                });
            }

            // A failed load sets nothing and never invokes onResult, so onDraw keeps skipping this
            // action.
            @Override
            public void onLoadFailure() {
            }
        });
    }

    @Override
    public void onRecycle() {
        // Recycles the bitmap only if it is still live, then drops the reference so onDraw skips
        // it; a second call finds null and does nothing.
        Bitmap bitmap = result;
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            result = null;
        }
    }

    /**
     * Subclasses do the actual drawing; onDraw passes the bitmap and both rectangles as computed
     * by the last successful load.
     */
    public abstract void onDrawImage(@NotNull Canvas canvas, @NotNull Bitmap bitmap, @NotNull Rect srcRect,
            @NotNull RectF dstRectF, @NotNull DrawPaint paint);

    public ImageDrawAction(@NotNull Context context, @NotNull JSONArray data) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(data, "data");
        this.data = data;
        // -1 marks each size as unset, so onLoadSuccess falls back to the bitmap dimensions.
        sWidth = -1.0F;
        sHeight = -1.0F;
        dWidth = -1.0F;
        dHeight = -1.0F;
        srcRect = new Rect();
        dstRectF = new RectF();
        String path = this.data.optString(0);
        if (path == null) {
            path = "";
        }
        // Sources that URLUtil does not take as http or https are resolved through the app config,
        // which needs context to be a FinAppHomeActivity; any other Context makes the cast throw
        // ClassCastException.
        if (!URLUtil.isNetworkUrl(path)) {
            path = ((FinAppHomeActivity) context).getMAppConfig().getLocalFileAbsolutePath(context, path);
            Intrinsics.checkExpressionValueIsNotNull(path, "(context as FinAppHomeAc\u2026solutePath(context, path)");
        }
        // Resolved once here, so every later execute call loads the same path.
        source = path;
    }

    /**
     * Holds no state or methods.
     */
    public static final class Companion {

        private Companion() {
            super();
        }
    }
}
