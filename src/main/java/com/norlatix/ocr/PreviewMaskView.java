/*
 * Draws the dimmed overlay for the scanning screen. It draws the optional blurred frame, fills the
 * whole view with the mask color, and then erases a rounded rectangle through both, so the live
 * preview shows inside the cutout. The screen supplies the rectangle from the border view's layout
 * and the bitmap from recognition results.
 */
package com.norlatix.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import imaging.util.BitmapUtils;

public class PreviewMaskView extends View {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private RectF maskRect;
    private final int cornerRadius;

    private Bitmap maskImage;

    public PreviewMaskView(Context context) {
        this(context, /* attrs= */ null);
    }

    public PreviewMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, /* defStyleAttr= */ 0);
    }

    public PreviewMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint.setAlpha(255);
        maskPaint.setStyle(Paint.Style.FILL);
        // DST_OUT at full alpha removes whatever is already drawn under the shape, which leaves a
        // transparent hole instead of painting a color.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        maskColor = getResources().getColor(R.color.norlatix_ocr_mask_color);
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.norlatix_ocr_mask_border_radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn, not even the dim color, until setMaskRect has supplied a rectangle.
        if (maskRect == null) {
            return;
        }

        if (maskImage != null) {
            canvas.drawBitmap(maskImage, 0, 0, null);
        }
        canvas.drawColor(maskColor);
        canvas.drawRoundRect(maskRect, cornerRadius, cornerRadius, maskPaint);
    }

    public void setMaskImage(Bitmap maskImage) {
        // The previous bitmap is recycled before it is replaced. A caller must not keep using a
        // bitmap it handed in earlier.
        if (this.maskImage != null){
            this.maskImage.recycle();
        }

        if (maskImage == null) {
            this.maskImage = null;
        } else if (maskImage.getWidth() == getWidth()) {
            this.maskImage = maskImage;
        } else {
            this.maskImage = BitmapUtils.scale(maskImage, getWidth(), getHeight());
        }
        invalidate();
    }

    public void setMaskRect(RectF maskRect) {
        // No redraw is requested here; the new rectangle appears on the next draw.
        this.maskRect = maskRect;
    }
}
