/*
 * A ScrollView whose height can be capped through the maxHeight styled attribute, which is read
 * once at construction. When the cap is positive, the first child is measured directly and its
 * width and capped height become this view's size; otherwise normal ScrollView measuring applies.
 */
package com.jalvirex.fxc.open.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.jalvirex.fxc.open.base.R;

public class AutoFitScrollView extends ScrollView {
    private int mMaxHeight;

    public AutoFitScrollView(Context context) {
        this(context, null);
    }

    public AutoFitScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMaxHeight = 0;
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.AutoFitScrollView);
        // A missing attribute gives 0, which turns the cap off. The TypedArray is recycled right
        // away because instances are pooled.
        mMaxHeight = a.getDimensionPixelSize(R.styleable.AutoFitScrollView_maxHeight, 0);
        a.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight > 0) {
            // This will set the width to the container's width
            final View container = getChildAt(0);
            // The child gets this view's own specs, so a child must exist whenever a cap is set.
            // For example, a 600px child with a 400px cap measures 400px.
            container.measure(widthMeasureSpec, heightMeasureSpec);
            int width = container.getMeasuredWidth();
            int height = container.getMeasuredHeight();

            // This will limit the height of AutoFitScrollView to maxHeight
            setMeasuredDimension(width, Math.min(height, mMaxHeight));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
