package com.jalvirex.framework.support.pullrefresh.api;

/**
 * 刷新布局的内核，供内容与头部访问布局
 */
public interface RefreshKernel {
    /**
     * TkPullRefreshLayout returns itself here.
     */
    RefreshLayout getRefreshLayout();
}
