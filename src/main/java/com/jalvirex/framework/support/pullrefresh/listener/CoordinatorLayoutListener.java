/*
 * Callback that receives whether the header and footer edges currently count as open.
 */
package com.jalvirex.framework.support.pullrefresh.listener;

/**
 * CoordinatorLayout 状态监听器
 */
public interface CoordinatorLayoutListener {
    void onCoordinatorUpdate(boolean isHeaderOpen, boolean isFooterOpen);
}
