/*
 * Image view that sizes itself from one side of the measure spec. With a ratio attribute it
 * multiplies or divides that side by the ratio. Without one it uses the drawable's intrinsic
 * aspect, and with neither it falls back to normal measuring. mPrefer 0 keeps the spec width; any
 * other value keeps the spec height.
 */
package com.example.zxjt108.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.example.zxjt108.base.widget.R;

public class AutoRatioImageview extends ImageView {
    /**
     * -1 means no ratio; only the two-argument constructor reads the attribute, so the other
     * constructors keep -1 and prefer 0.
     */
    private float mRatio = -1;
    //mPrefer=0，则按照宽度适配
    private int mPrefer = 0;

    public AutoRatioImageview(Context context) {
        super(context);
    }

    @SuppressLint("CustomViewStyleable")
    public AutoRatioImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typeArray = context.obtainStyledAttributes(attrs,
                R.styleable.AutoRatioImageView);
        if (typeArray != null) {
            mRatio = typeArray.getFloat(R.styleable.AutoRatioImageView_ratio,
                    -1);
            mPrefer = typeArray.getInt(
                    R.styleable.AutoRatioImageView_prefer, 0);
        }
    }

    public AutoRatioImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int hSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
        //如果小于零，表示没有设定ratio属性
        if (mRatio < 0) {
            if (getDrawable() == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                int dWidth = getDrawable().getIntrinsicWidth();
                int dHeigh = getDrawable().getIntrinsicHeight();
                if (mPrefer == 0) {
                    // Example: spec width 300 and a 200x100 drawable give height 300*100/200 =
                    // 150.
                    setMeasuredDimension(wSpecSize, wSpecSize * dHeigh
                            / dWidth);
                } else {
                    setMeasuredDimension(hSpecSize * dWidth / dHeigh,
                            hSpecSize);
                }
            }
        } else {
            if (mPrefer == 0) {
                // The ratio is height over width: width 400 with ratio 0.5 gives height 200, and
                // in the height branch height 200 with ratio 0.5 gives width 400.
                setMeasuredDimension(wSpecSize, (int) (wSpecSize * mRatio));
            } else {
                setMeasuredDimension((int) (hSpecSize / mRatio), hSpecSize);
            }
        }
    }
}
