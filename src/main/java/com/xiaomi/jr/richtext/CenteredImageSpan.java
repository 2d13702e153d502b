package com.xiaomi.jr.richtext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * CenteredImageSpan is used for putting image to the center of font.
 */
public class CenteredImageSpan extends ImageSpan {

    //is debug
    private static final boolean DEBUG = false;
    //the size of text,from outside is the size of text;so the function
    // "measureTextHeight" is just for setting Center for imagespan according to the
    // fontmetrics;
    private float textSize;
    /**
     * Weak so the drawable can be released; loadDrawable fetches it again from getDrawable when it
     * is gone.
     */
    private WeakReference<Drawable> drawableRef;

    /**
     * Constructor CenteredImageSpan
     *
     * @param drawable the drawable
     * @param textSize the size of textSize
     */
    public CenteredImageSpan(Drawable drawable, float textSize) {
        super(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
        this.textSize = textSize;
    }

    /**
     * measureTextHeight used to get the fontmetrics of textSize;
     *
     * @param textSize the fixed text size
     * @return the height of fontMetric;
     */
    private int measureTextHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = loadDrawable();
        if (drawable == null) {
            return;
        }
        // Save and restore keep the translate from affecting spans drawn later.
        canvas.save();
        // 中心对齐
        float lineHeight = bottom - top;
        // Centres the image on a band of the text's own font height, scaled to the line. Example:
        // top 0, bottom 40, baseline 30, font height 20, image 16 high gives 30 - (30 - 20) * 20 /
        // 40 - 8 = 17.
        float shiftupY = y - (y - lineHeight / 2.0f) * measureTextHeight(textSize) / lineHeight
                - drawable.getBounds().height() / 2.0f;
        canvas.translate(x, shiftupY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = loadDrawable();
        // Unlike draw, this does not check for null, so getDrawable must not return null here.
        Rect rect = d.getBounds();
        // Copies the paint's font metrics so the image leaves the line height unchanged.
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            fm.ascent = pfm.ascent;
            fm.descent = pfm.descent;
            fm.top = pfm.top;
            fm.bottom = pfm.bottom;
        }
        // The width is the right edge of the bounds, which assumes the left edge is at 0.
        return rect.right;
    }

    /**
     * get the cached drawable, or load it from the span when it was released;
     *
     * @return the loaded drawable
     */
    private Drawable loadDrawable() {
        Drawable drawable = null;
        if (drawableRef != null) {
            drawable = drawableRef.get();
        }
        if (drawable == null) {
            drawable = getDrawable();
            drawableRef = new WeakReference<>(drawable);
        }
        return drawable;
    }
}
