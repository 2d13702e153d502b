package com.jalvirex.framework.support.pullrefresh.listener;

import androidx.annotation.NonNull;

import com.jalvirex.framework.support.pullrefresh.api.RefreshLayout;
import com.jalvirex.framework.support.pullrefresh.constant.RefreshState;

/**
 * 刷新状态变化监听器
 */
public interface OnStateChangedListener {
    /**
     * 状态变化监听
     *
     * @param refreshLayout RefreshLayout
     * @param oldState      之前的 RefreshState
     * @param newState      当前的 RefreshState
     */
    void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState,
                        @NonNull RefreshState newState);
}
