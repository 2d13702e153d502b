package com.jalvirex.framework.support.pullrefresh.constant;

/**
 * 下拉刷新的状态
 */
public enum RefreshState {
    None,
    PullDownToRefresh,
    /**
     * Set on release past the trigger distance; no touches are intercepted in this state.
     */
    Refreshing,
    RefreshFinish
}
