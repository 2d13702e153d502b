package com.android.jalvirex.framework.keyboard2;

/**
 * 点击键盘的触发事件
 */
public interface OnClickKeyListener {

    /**
     *
     * @param clickKey  当前操作的按键
     * @param inputLength 当前编辑文本框的字符长度
     * @param eventType 事件类型
     */
    void onKeyEvent(Key clickKey,int inputLength,int eventType);
}
