package com.android.jalvirex.framework.keyboard2;

import android.view.View;

/**
 * Notified whenever the keyboard is shown or hidden; the flag tells the client's own keyboard
 * apart from this one.
 */
public interface OnShowStateChangeListener {

    /**
     * 当键盘的显示状态改变
     *
     * @param keyboardView 键盘视图
     * @param state        显示状态
     * @param isShowUserKeyboard 是否是用户自己的键盘
     */
    void onShowStateChanged(View keyboardView, int state,boolean isShowUserKeyboard);

}
