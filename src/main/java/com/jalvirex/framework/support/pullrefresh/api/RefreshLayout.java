package com.jalvirex.framework.support.pullrefresh.api;

import com.jalvirex.framework.support.pullrefresh.listener.OnRefreshListener;

/**
 * 下拉刷新布局
 */
public interface RefreshLayout {
    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableNestedScroll(boolean enabled);

    boolean isEnableLoadMore();

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    /**
     * Ends a refresh; the setters return the layout so calls can be chained.
     */
    RefreshLayout finishRefresh();
}
