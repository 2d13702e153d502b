/*
 * Sizes a GridView to show all of its items inside an outer scroller. onMeasure swaps any height
 * spec that is not EXACTLY for a large AT_MOST bound. After each drawable state change, a one-shot
 * layout listener checks whether every item has a child view. If so, getLayoutHeight sums the row
 * heights and writes that height into the grid's layout params. Move events are never intercepted
 * by the grid, so they are left to the touched child.
 */
package com.norlatix.common.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;

/**
 * 放在外层滚动控件(比如 ScrollView)中时, 完整展开所有项的 GridView.
 */
public class FullExpandedGridView extends GridView {
    private static final String TAG = "expandedGridView";
    /**
     * The shift keeps the size inside the 30 bits a MeasureSpec has for size, because the top two
     * bits hold the mode. The value also caps the height that getLayoutHeight returns.
     */
    private static final int MAX_MEASURE_SIZE = Integer.MAX_VALUE >> 2;

    public FullExpandedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // 保证 GridView 的所有 Item 都绘制后, 才强制设置其高度. 否则 mCount 和 getChildCount() 会不符合预期.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int count = getCount();
                int childCount = getChildCount();
                Log.d(TAG, "count: " + count + ", childCount: " + childCount);
                // The height is set only when every adapter item has a child view. For an empty
                // adapter nothing changes.
                if (count == childCount && count > 0) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    int height = getLayoutHeight();
                    params.height = height;
                    FullExpandedGridView.this.setLayoutParams(params);
                }
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Adds up the tallest measured child of each row, plus vertical spacing between rows, plus top
     * and bottom padding. It also stretches shorter children to their row's height. For example,
     * rows of 100 and 80 with spacing 10 and padding 5 and 5 give 100 + 10 + 80 + 5 + 5 = 200.
     */
    public int getLayoutHeight() {
        int count = getChildCount();
        int columns = getNumColumns();
        // Row count is (columns - 1) + count, then divided by columns. For example, 3 columns
        // and 7 children give (2 + 7) / 3 = 3 rows.
        int row = (columns - 1) + count;
        row = row / columns;
        Log.d(TAG, "count: " + count + ", columns: " + columns + ", row: " + row);
        int totalHeight = 0;
        for (int i = 0; i < row; i++) {
            int max = 0;
            for (int j = 0; j < columns; j++) {
                // In the last row, positions past the final child return null and are skipped.
                int pos = columns * i + j;
                View child = getChildAt(pos);
                if (child != null) {
                    int childH = child.getMeasuredHeight();
                    Log.d(TAG, "child at: " + pos + " height: " + childH);
                    if (childH > max) {
                        max = childH;
                    }
                }
            }
            Log.d(TAG, "row at: " + i + " max: " + max);
            for (int j = 0; j < columns; j++) {
                int pos = columns * i + j;
                View view = getChildAt(pos);
                // Changing child layout params here is a side effect of a method that otherwise
                // only returns a height.
                if (view != null && view.getMeasuredHeight() < max) {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height = max;
                    view.setLayoutParams(params);
                }
            }
            totalHeight += max;
            // Spacing goes only between rows, never after the last one.
            if ((i + 1) < row) {
                totalHeight += getVerticalSpacing();
            }
        }

        int total = totalHeight + getPaddingBottom() + getPaddingTop();
        Log.d(TAG, "padding bottom: " + getPaddingBottom() + ", paddingTop: " + getPaddingTop()
                + ", itemTotalH: " + totalHeight + ", total: " + total);
        if (total > MAX_MEASURE_SIZE) {
            total = MAX_MEASURE_SIZE;
        }
        return total;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false on move keeps the grid from taking over a drag that a child has started.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureSpec;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // An EXACTLY height is kept, so a fixed height from the layout still applies.
        if (mode == MeasureSpec.EXACTLY) {
            Log.d(TAG, "measure mode exactly");
            measureSpec = heightMeasureSpec;
            super.onMeasure(widthMeasureSpec, measureSpec);
        } else {
            Log.d(TAG, "measure mode : " + mode);
            measureSpec = MeasureSpec.makeMeasureSpec(MAX_MEASURE_SIZE, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, measureSpec);
        }
    }
}
