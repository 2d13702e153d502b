/*
 * Records on each scroll whether the last item is visible, and calls onReachEnd once scrolling
 * settles to idle in that state.
 */
package com.norlatix.common.base;

import android.widget.AbsListView;

/**
 * A convenient scroll listener used to monitor scroll end of ListView or GridView.
 */
public abstract class OnScrollEndListener implements AbsListView.OnScrollListener {

    private boolean atEnd;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // For example, first 10 plus visible 5 equals total 15, so the end is visible; an empty
        // list (0+0 == 0) also counts as at end.
        atEnd = firstVisibleItem + visibleItemCount == totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if ((scrollState == SCROLL_STATE_IDLE) && atEnd) {
            onReachEnd();
        }
    }

    public abstract void onReachEnd();

}
