package com.jalvirex.framework.support.pullrefresh.listener;

/**
 * 下拉刷新与上拉加载更多监听器
 */
public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
