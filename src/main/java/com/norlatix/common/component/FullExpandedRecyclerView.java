/*
 * Measures the height against a large AT_MOST bound whatever the parent passes, so the list takes
 * its items' full height inside a non-scrolling container.
 */
package com.norlatix.common.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 外层不支持滚动的, 显示全部列表项.
 */
public class FullExpandedRecyclerView extends RecyclerView {

    public FullExpandedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift keeps the size within MeasureSpec's size bits.
        int measureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, measureSpec);
    }
}
