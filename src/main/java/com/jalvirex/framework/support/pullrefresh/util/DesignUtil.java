/*
 * Hooks the open state of a refresh layout to a CoordinatorLayout's collapsing app bar.
 * checkCoordinatorLayout first turns off nested scrolling on the kernel's refresh layout. It then
 * registers an offset listener on each AppBarLayout child. Every offset change reports header and
 * footer flags to the given CoordinatorLayoutListener.
 */
package com.jalvirex.framework.support.pullrefresh.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.jalvirex.framework.support.pullrefresh.api.RefreshKernel;
import com.jalvirex.framework.support.pullrefresh.api.RefreshLayout;
import com.jalvirex.framework.support.pullrefresh.listener.CoordinatorLayoutListener;

public class DesignUtil {
    public static void checkCoordinatorLayout(View view, RefreshKernel refreshKernel, final CoordinatorLayoutListener listener) {
        // Any Throwable is swallowed, including a linkage error if the AppBarLayout class can't be
        // loaded, so the caller carries on without the hook.
        try {
            if (view instanceof CoordinatorLayout) {
                refreshKernel.getRefreshLayout().setEnableNestedScroll(false);
                wrapperCoordinatorLayout((ViewGroup) view, refreshKernel.getRefreshLayout(), listener);
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    private static void wrapperCoordinatorLayout(ViewGroup viewGroup, final RefreshLayout refreshLayout,
                                                 final CoordinatorLayoutListener listener) {
        // Walks children from last to first and hooks every AppBarLayout found, not just the
        // first.
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof com.google.android.material.appbar.AppBarLayout) {
                ((com.google.android.material.appbar.AppBarLayout) child).addOnOffsetChangedListener(new com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(com.google.android.material.appbar.AppBarLayout appBarLayout, int verticalOffset) {
                        // Offset runs from 0 (expanded) down to minus the scroll range. With range
                        // 300, offset 0 gives header open; offset -300 gives 300-300=0, so the
                        // footer is open if load-more is enabled; offset -120 gives neither.
                        listener.onCoordinatorUpdate(verticalOffset >= 0, refreshLayout.isEnableLoadMore() && appBarLayout.getTotalScrollRange() + verticalOffset <= 0);
                    }
                });
            }
        }
    }
}
