package com.syvonix.lib.applet.display;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BitmapUtils {
    /**
     * canvas为true时按内容高度整页绘制，否则使用绘图缓存截图；失败时返回null
     */
    @Nullable
    public static final Bitmap snapshot(@NotNull WebView snapshot, boolean canvas) {
        Intrinsics.checkParameterIsNotNull(snapshot, "$this$snapshot");
        Bitmap bmp = null;
        try {
            if (canvas) {
                // Height is content height times scale, e.g. 1000 × 2.0 gives 2000 px; RGB_565
                // drops alpha and halves memory compared with ARGB_8888.
                bmp = Bitmap.createBitmap(snapshot.getMeasuredWidth(), (int) (snapshot.getContentHeight() * snapshot.getScale()), Bitmap.Config.RGB_565);
                Canvas canvas1 = new Canvas(bmp);
                snapshot.draw(canvas1);
            } else {
                snapshot.setDrawingCacheEnabled(true);
                // The cache bitmap is copied before the cache is disabled, because disabling it
                // may recycle the cached bitmap.
                bmp = Bitmap.createBitmap(snapshot.getDrawingCache());
                snapshot.setDrawingCacheEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bmp = null;
        }
        return bmp;
    }

    @Nullable
    public static final Bitmap decodeFile(@Nullable File file, @Nullable BitmapFactory.Options options) {
        // A missing file returns null instead of letting the decoder fail.
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    @Nullable
    public static final Drawable toDrawable(@Nullable Bitmap bmp, @Nullable Context context) {
        if (context == null || bmp == null) {
            return null;
        }
        Resources resources = context.getResources();
        return new BitmapDrawable(resources, bmp);
    }
}
