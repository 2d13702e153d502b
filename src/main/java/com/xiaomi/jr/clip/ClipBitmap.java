package com.xiaomi.jr.clip;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * A shape (its opaque pixels) and where to cut it out, in px.
 */
public class ClipBitmap {
    /**
     * Only the bitmap's alpha matters; it is scaled to fill rect.
     */
    final Bitmap bitmap;
    final RectF rect;

    public ClipBitmap(Bitmap bitmap, RectF rect) {
        this.bitmap = bitmap;
        this.rect = rect;
    }
}
