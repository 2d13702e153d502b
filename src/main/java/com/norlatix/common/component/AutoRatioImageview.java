/*
 * Sizes the image view from one dimension of the measure spec and a height-to-width ratio, using
 * the spec sizes whatever their mode. The ratio and preferred side come from the
 * AutoRatioImageView styleable attributes. When no ratio is set, the drawable's intrinsic shape
 * supplies it, and without a drawable the standard ImageView measurement applies.
 */
package com.norlatix.common.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norlatix.common.R;

@SuppressLint("AppCompatCustomView")
public class AutoRatioImageview extends ImageView {
    /**
     * Height divided by width; any negative value, the default, means the drawable's own
     * proportions are used.
     */
    private float ratio = -1f;

    private static final int MODE_WIDTH = 0;

    /**
     * MODE_WIDTH keeps the spec width and derives the height; any other value keeps the spec
     * height and derives the width.
     */
    private int preferMode = MODE_WIDTH;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (ratio < 0f) {
            if (getDrawable() == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                int drawableWidth = getDrawable().getIntrinsicWidth();
                int drawableHeight = getDrawable().getIntrinsicHeight();
                if (preferMode == MODE_WIDTH) {
                    setMeasuredDimension(parentWidth,
                            drawableHeight * parentWidth / drawableWidth);
                } else {
                    setMeasuredDimension(drawableWidth * parentHeight / drawableHeight,
                            parentHeight);
                }
            }
        } else {
            if (preferMode == MODE_WIDTH) {
                // With width 300 and ratio 0.5 the view measures 300x150; the cast truncates
                // toward zero.
                setMeasuredDimension(parentWidth, (int)(parentWidth * ratio));
            } else {
                // The same ratio from the height side: height 150 with ratio 0.5 gives width 300.
                setMeasuredDimension((int)(parentHeight / ratio), parentHeight);
            }
        }
    }

    public AutoRatioImageview(Context context) {
        super(context);
    }

    public AutoRatioImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoRatioImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context
                .obtainStyledAttributes(attrs, R.styleable.AutoRatioImageView);
        // Only this constructor reads the attributes; the other two keep ratio -1 and MODE_WIDTH.
        if (array != null) {
            ratio = array.getFloat(R.styleable.AutoRatioImageView_ratio, -1f);
            preferMode = array.getInt(R.styleable.AutoRatioImageView_prefer, MODE_WIDTH);
        }
    }
}
