package com.android.jalvirex.framework.keyboard2;

import android.view.View;

import com.android.thinkive.framework.keyboard2.header.BaseKeyHeader;

/**
 * Callback for focus changes of the fields served by this keyboard, passing along the header used
 * for the field.
 */
public interface OnFocusChangeListener {
    /**
     * 焦点变化回调
     * @param view  当前的焦点变化的view
     * @param hasFocus 是否获取焦点
     * @param edittextHeader  当前键盘头部
     */
    void onFocusChange(View view, boolean hasFocus, BaseKeyHeader edittextHeader);
}
