/*
 * Sizes an ImageView to a fixed aspect ratio, taking one side from the parent's measure spec and
 * deriving the other. The ratio and the preferred side come from XML attributes. When no ratio is
 * given, the drawable's own aspect is used, and plain measuring is used when there is no drawable.
 */
package com.norlatix.facelive.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norlatix.facelive.R;

/**
 * 嵌入图片能够自适应View的大小（根据比例，外层包裹框一般已定）
 */
@SuppressLint("AppCompatCustomView")
public class FaceRatioImageview extends ImageView {

    /**
     * -1 means no ratio is set. The one-argument and three-argument constructors leave it at -1
     * and prefer at 0.
     */
    private float ratio = -1.0f;
    private int prefer = 0; //0: width, 1: height

    public FaceRatioImageview(Context context) {
        super(context);
    }

    public FaceRatioImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoRatioImageView);
        if (a != null) {
            ratio = a.getFloat(R.styleable.AutoRatioImageView_ratio, -1.0f);
            prefer = a.getInt(R.styleable.AutoRatioImageView_prefer, 0);
        }
    }

    public FaceRatioImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (ratio < 0.0f) {
            if (getDrawable() == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                int drawableW = getDrawable().getIntrinsicWidth();
                int drawableH = getDrawable().getIntrinsicHeight();
                if (prefer == 0) {
                    // Keeps the width and follows the drawable's aspect; a 300x200 drawable in a
                    // 600 px width gives a height of 400.
                    height = width * drawableH / drawableW;
                    setMeasuredDimension(width, height);
                } else {
                    width = height * drawableW / drawableH;
                    setMeasuredDimension(width, height);
                }
            }
        } else {
            if (prefer == 0) {
                // Height is width times ratio; a width of 600 with ratio 1.5 gives 900.
                height = (int) (width * ratio);
                setMeasuredDimension(width, height);
            } else {
                if (ratio >= 1.0f) {
                    // 高度取宽度方向的测量值
                    int measuredWidth = (int) (height / ratio);
                    height = width;
                    width = measuredWidth;
                    setMeasuredDimension(width, height);
                } else {
                    // A ratio below 1 with height preferred gives a square with the width's size.
                    height = width;
                    setMeasuredDimension(width, height);
                }
            }
        }
    }
}
