/*
 * A FrameLayout that, once inflated from XML, sets its top padding to the status bar height so its
 * children start below a translucent status bar.
 */
package com.norlatix.wallet.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.xiaomi.jr.common.utils.Utils;

/**
 * 用于沉浸式状态栏，顶部留出状态栏高度的内边距
 */
public class TranslucentStatusContainer extends FrameLayout {

    public TranslucentStatusContainer(Context context) {
        super(context);
    }

    public TranslucentStatusContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslucentStatusContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int statusBarHeight = Utils.getStatusBarHeight(getContext());
        // This replaces any top padding given in XML rather than adding to it, and keeps the other
        // three sides.
        setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
    }
}
