/*
 * Holds keyboard display flags as plain public fields that callers set directly.
 */
package com.android.jalvirex.framework.keyboard2;

public class KeyBoardOptions {
    // 自定义键盘是否在键盘上方显示系统键盘切换按钮
    public boolean hasTopSwitchSysKeyboard;
    public boolean isFirstBindingShow = true;
    // 是否强制获取焦点
    public boolean isForceGetFocus;
}
