package com.android.thinkive.framework.keyboard;

import android.app.Activity;
import android.view.ViewTreeObserver;

import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.keyboard2.KeyboardService;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.keyboard2.TkKeyboardManager;

import java.util.WeakHashMap;

/**
 * 框架自绘键盘的全局入口：是否在显示、关闭当前页面的键盘，以及键盘的全局配置
 */
public class KeyboardManager {
    /** 各页面上监听系统键盘高度的布局监听，随页面回收 */
    public static final WeakHashMap<Activity, ViewTreeObserver.OnGlobalLayoutListener> sOnGlobalLayoutListenerHashMap = new WeakHashMap<>();
    private static final KeyboardManager INSTANCE = new KeyboardManager();

    public static KeyboardManager getInstance() {
        return INSTANCE;
    }

    /** 系统配置 iOSKeyboardIcon：iOS 风格键盘标题栏的图标 */
    public static String getConfig_iOSKeyboardIcon() {
        return ConfigManager.getInstance().getSystemConfigValue("iOSKeyboardIcon");
    }

    public boolean isShowing() {
        return KeyboardService.hasShowUserKeyBoard;
    }

    public void dismiss() {
        Activity activity = JalvirexInitializer.getInstance().getCurActivity();
        if (activity != null && isShowing()) TkKeyboardManager.builder(activity).close();
    }
}
