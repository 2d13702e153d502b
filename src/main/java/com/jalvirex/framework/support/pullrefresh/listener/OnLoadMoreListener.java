package com.jalvirex.framework.support.pullrefresh.listener;

import androidx.annotation.NonNull;

import com.jalvirex.framework.support.pullrefresh.api.RefreshLayout;

/**
 * 上拉加载更多监听器
 */
public interface OnLoadMoreListener {
    /**
     * 加载更多
     *
     * @param refreshLayout 刷新布局
     */
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
