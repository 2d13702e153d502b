package com.xiaomi.jr.clip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.FrameLayout;

/**
 * A frame whose children are drawn with a hole in the shape of the configured bitmap, so what lies
 * below shows through; a null config draws them whole.
 */
public class ClipBitmapFrameLayout extends FrameLayout {
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ClipConfig clipConfig;

    public ClipBitmapFrameLayout(Context context) {
        super(context);
        // DST_OUT erases the children's pixels wherever the bitmap is opaque.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        setWillNotDraw(false);
    }

    public void setClipConfig(ClipConfig clipConfig) {
        this.clipConfig = clipConfig;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        ClipBitmap clip = clipConfig != null ? clipConfig.clipBitmap : null;
        if (clip == null || clip.bitmap == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // The offscreen layer confines the erase to the children; without it the erase would also
        // clear what was drawn beneath.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        canvas.drawBitmap(clip.bitmap, null, clip.rect, clearPaint);
        // Restoring composites the holed layer onto the canvas.
        canvas.restoreToCount(layer);
    }
}
