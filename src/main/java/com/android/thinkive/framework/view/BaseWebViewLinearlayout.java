package com.android.thinkive.framework.view;

import android.content.Context;
import android.graphics.Rect;
import android.widget.LinearLayout;

/**
 * 网页页面的根布局：按可见区域高度的变化通知软键盘弹出与收起
 */
public class BaseWebViewLinearlayout extends LinearLayout {
    public interface OnSoftKeyboardListener {
        void onSoftKeyboardShow(int keyboardHeight);

        void onSoftKeyboardHide();
    }

    private OnSoftKeyboardListener mListener;
    private boolean mKeyboardShown;

    public BaseWebViewLinearlayout(Context context) {
        super(context);
    }

    public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout, where oldh is 0, sets no baseline and is skipped.
        if (mListener == null || oldh == 0) return;
        Rect visible = new Rect();
        getWindowVisibleDisplayFrame(visible);
        int hidden = getRootView().getHeight() - visible.bottom;
        // The keyboard counts as shown when over a quarter of the root height is hidden. For
        // example, root 2000 with visible bottom 1200 hides 800, which is over 500.
        boolean shown = hidden > getRootView().getHeight() / 4;
        if (shown && !mKeyboardShown) mListener.onSoftKeyboardShow(hidden);
        else if (!shown && mKeyboardShown) mListener.onSoftKeyboardHide();
        // Only changes are reported; repeated sizes in the same state notify nothing.
        mKeyboardShown = shown;
    }
}
