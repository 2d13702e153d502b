package com.jalvirex.framework.support.pullrefresh.listener;

import androidx.annotation.NonNull;

import com.jalvirex.framework.support.pullrefresh.api.RefreshLayout;

/**
 * 下拉刷新监听器
 */
public interface OnRefreshListener {
    /**
     * 刷新
     *
     * @param refreshLayout 刷新布局
     */
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
