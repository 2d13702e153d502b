/*
 * Measures the image view so its size keeps the drawable's intrinsic width-to-height ratio within
 * the parent's constraints. When both sides are exact it shrinks one side to fit. When one side is
 * exact it derives the other and caps it only under AT_MOST. Otherwise it starts from the
 * intrinsic size and scales down to each AT_MOST limit in turn.
 */
package com.norlatix.common.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class AspectRatioMeasureImageView extends ImageView {

    public AspectRatioMeasureImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if (wSpecMode == MeasureSpec.EXACTLY && hSpecMode == MeasureSpec.EXACTLY) {
            // Cross-multiplying avoids float division: a 200x100 drawable in an exact 300x300 box
            // gives 200*300 > 300*100, so the next branch sets the height to 100*300/200 = 150 and
            // the width stays 300.
            if (width * hSpecSize < wSpecSize * height) {
                wSpecSize = width * hSpecSize / height;
            } else if (width * hSpecSize > wSpecSize * height){
                hSpecSize = height * wSpecSize / width;
            }
        } else if (wSpecMode == MeasureSpec.EXACTLY) {
            // Under UNSPECIFIED the derived height is used as is; an AT_MOST cap can break the
            // ratio, because the exact width is kept.
            int scaledHeight = height * wSpecSize / width;
            if (hSpecMode == MeasureSpec.AT_MOST) {
                if (scaledHeight > hSpecSize) {
                    scaledHeight = hSpecSize;
                }
            }
            hSpecSize = scaledHeight;
        } else if (hSpecMode == MeasureSpec.EXACTLY) {
            int scaledWidth = width * hSpecSize / height;
            if (wSpecMode == MeasureSpec.AT_MOST) {
                if (scaledWidth > wSpecSize) {
                    scaledWidth = wSpecSize;
                }
            }
            wSpecSize = scaledWidth;
        } else {
            // The height cap runs first, then the width cap, which recomputes from the intrinsic
            // size: a 400x200 drawable under AT_MOST 100x150 becomes 300x150, then
            // 100x(200*100/400) = 100x50.
            int measuredWidth = width;
            int measuredHeight = height;
            if (hSpecMode == MeasureSpec.AT_MOST) {
                if (height > hSpecSize) {
                    measuredWidth = width * hSpecSize / height;
                    measuredHeight = hSpecSize;
                }
            }
            if (wSpecMode == MeasureSpec.AT_MOST) {
                if (measuredWidth > wSpecSize) {
                    measuredHeight = height * wSpecSize / width;
                    measuredWidth = wSpecSize;
                }
            }
            wSpecSize = measuredWidth;
            hSpecSize = measuredHeight;
        }

        setMeasuredDimension(wSpecSize, hSpecSize);
    }


    public AspectRatioMeasureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AspectRatioMeasureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
