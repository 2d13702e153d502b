/*
 * Always measures the height with a large AT_MOST bound in place of the parent's spec, so the list
 * reports the height of its items instead of a scrolling window.
 */
package com.norlatix.common.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView 外层不支持滚动的, 显示全部列表项.
 */
public class FullExpandedListView extends ListView {

    public FullExpandedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Even an EXACTLY parent height is replaced by this bound.
        int measureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, measureSpec);
    }
}
