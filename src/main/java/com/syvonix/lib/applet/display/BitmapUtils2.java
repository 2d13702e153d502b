package com.syvonix.lib.applet.display;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;

import h.c3.w.k0;

import java.io.File;

import k.g.a.d_2;
import k.g.a.e_2;

public final class BitmapUtils2 {
    /**
     * canvas为true时按内容高度整页绘制，否则使用绘图缓存截图；失败时返回null
     */
    @e_2
    public static final Bitmap snapshot(@d_2 WebView snapshot, boolean canvas) {
        k0.f(snapshot, "$this$snapshot");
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

    @e_2
    public static final Bitmap decodeFile(@e_2 File file, @e_2 BitmapFactory.Options options) {
        // A missing file returns null instead of letting the decoder fail.
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    @e_2
    public static final Drawable toDrawable(@e_2 Bitmap bmp, @e_2 Context context) {
        if (context == null || bmp == null) {
            return null;
        }
        Resources resources = context.getResources();
        return new BitmapDrawable(resources, bmp);
    }
}
