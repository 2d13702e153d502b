/*
 * States of a pull: idle, pulling, armed, refreshing and resetting.
 */
package com.xiaomi.jr.base.pulltorefresh;

/**
 * Pull-to-Refresh internal states.
 */
public enum RefreshState {
    NONE,
    RESET,
    PULL_TO_REFRESH,
    RELEASE_TO_REFRESH,
    REFRESHING,
    @Deprecated
    LOADING
}
