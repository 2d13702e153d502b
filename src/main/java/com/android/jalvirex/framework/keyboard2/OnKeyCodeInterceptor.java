/*
 * Lets a client take over a key press and return true, or return false for the default handling.
 */
package com.android.jalvirex.framework.keyboard2;

import android.text.Editable;

public interface OnKeyCodeInterceptor {

    /**
     * 按键事件拦截
     *
     * @return 如果需要系统默认处理，返回false，需要client自己处理，返回true
     */
    boolean onKeyInterceptor(int keyCode, int length, Editable editable, int selectionStart, int selectionEnd);
}
