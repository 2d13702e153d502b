package com.android.thinkive.framework.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * 系统键盘工具
 */
public class KeyboardTools {
    /** 系统软键盘当前占用的高度（像素），未弹出为 0 */
    public static int getSystemKeyboardHeight(Activity activity) {
        if (activity == null) return 0;
        View decor = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        int hidden = decor.getRootView().getHeight() - visible.bottom;
        return hidden > decor.getRootView().getHeight() / 5 ? hidden : 0;
    }
}
