/*
 * A RecyclerView that measures to the full height of its content and takes no touch events itself.
 * onMeasure replaces the parent's height limit with a very large AT_MOST bound. Both touch methods
 * return false, so the list neither scrolls nor consumes drags.
 */
package com.norlatix.ucashier.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 不能滚动、高度完全展开的 {@link RecyclerView}
 */
public class FullExpandedRecyclerView extends RecyclerView {

    public FullExpandedRecyclerView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Shifting by 2 keeps the size within the 30 bits a MeasureSpec has below its two mode
        // bits: 2147483647 >> 2 is 536870911, which fits, so AT_MOST lets the layout manager take
        // as much height as all items need.
        int height = Integer.MAX_VALUE >> 2;
        super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(height,
                View.MeasureSpec.AT_MOST));

    }

    public FullExpandedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullExpandedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Never intercepts, so child views still receive their touches.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false means this view consumes no touch, so drags cannot scroll it.
        return false;
    }

}
