package com.jalvirex.framework.support.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * 框架对话框基类：子类给出布局（intLayoutId）并在 convertView 里绑定视图；
 * 左右边距（dp）、点外部是否取消、是否贴底显示由链式方法设置
 */
public abstract class BaseNiceDialog<T extends BaseNiceDialog> extends DialogFragment {
    protected int layoutId;
    protected LayoutInflater mInflater;
    private int mMarginDp;
    private boolean mOutCancel = true;
    private boolean mShowBottom;

    public abstract int intLayoutId();

    public abstract void convertView(ViewHolder holder, T dialog);

    /**
     * The unchecked cast holds only while each subclass names itself as T, so the chained setters
     * return the subclass type.
     */
    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setMargin(int marginDp) {
        mMarginDp = marginDp;
        return self();
    }

    public T setOutCancel(boolean outCancel) {
        mOutCancel = outCancel;
        return self();
    }

    public T setShowBottom(boolean showBottom) {
        mShowBottom = showBottom;
        return self();
    }

    public T show(FragmentManager manager) {
        // The current time in milliseconds becomes the fragment tag, so two dialogs shown in the
        // same millisecond share one tag.
        show(manager, String.valueOf(System.currentTimeMillis()));
        return self();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style applies before the dialog is built; theme 0 keeps the
        // default theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        View view = inflater.inflate(intLayoutId(), container, false);
        convertView(ViewHolder.create(view), self());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read again on every start, so a setOutCancel call takes effect the next time the dialog
        // starts.
        setCancelable(mOutCancel);
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) return;
        WindowManager.LayoutParams lp = window.getAttributes();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The dp margin is taken off both sides, e.g. 1080 px wide at density 3 with 16 dp gives
        // 1080 - 2 * 48 = 984 px.
        lp.width = screenWidth - 2 * (int) (mMarginDp * getResources().getDisplayMetrics().density);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Gravity is only changed when bottom display is asked for; otherwise the window keeps its
        // own gravity.
        if (mShowBottom) lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }
}
