package com.android.jalvirex.framework.keyboard2;

/**
 * 键盘结果监听
 */
public interface OnKeyboardResultsListener {

    /**
     * @param resultsCode   事件结果码
     * @param returnResults 事件结果
     */
    void onKeyboardResults(int resultsCode, String returnResults);
}
